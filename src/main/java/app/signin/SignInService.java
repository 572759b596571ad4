/*
 * Sign-in client contract: Api.Client plus connect() and signIn with result callbacks.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import signinclient.SignInCallbacks;

public interface SignInService
        extends Api.Client
{
    void connect();

    void signIn(SignInCallbacks callbacks);
}

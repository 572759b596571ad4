/*
 * Stand-in (stubs/src): the older play-services-base constructor of
 * com.google.android.gms.signin.internal.SignInClientImpl, which took the SignInOptions; in 18.x the
 * constructor takes a Bundle, which the library builds from the ClientSettings (as the older
 * constructor did). Used by the unused copies in app.signin; sign-in is not rebuilt.
 */
package signinclient;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import app.signin.SignInOptions;

public class SignInClientImpl extends com.google.android.gms.signin.internal.SignInClientImpl {
    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn,
            ClientSettings clientSettings, SignInOptions options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, requiresSignIn, clientSettings,
                createBundleFromClientSettings(clientSettings), connectionCallbacks,
                connectionFailedListener);
    }
}

/*
 * Client builder for the sign-in Api that turns the options given by the Api framework into a
 * SignInClientImpl.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import signinclient.SignInClientImpl;

final class SignInClientFactory
extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context
            , Looper looper
            , com.google.android.gms.common.internal.ClientSettings clientSettings
            , Object apiOptions
            , ConnectionCallbacks connectionCallbacks
            , OnConnectionFailedListener connectionFailedListener)
    {
        // Options of another type throw ClassCastException. Null options fall back to
        // DEFAULT_OPTIONS, so the client never receives null.
        SignInOptions options = (SignInOptions) apiOptions;
        if (options == null) {
            options = SignInOptions.DEFAULT_OPTIONS;
        }

        // Context, looper, settings and both listeners pass through unchanged.
        return new SignInClientImpl(context
                , looper
                , true
                , clientSettings
                , options
                , connectionCallbacks
                , connectionFailedListener);
    }

}

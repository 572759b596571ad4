/*
 * Client builder that SignInApis pairs with the internal sign-in Api key. Its buildClient ignores
 * all arguments and throws NoSuchMethodError.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;

final class InternalSignInClientFactory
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
        // NoSuchMethodError is an Error, so catch blocks for Exception around client building do
        // not catch it.
        throw new NoSuchMethodError();
    }
}

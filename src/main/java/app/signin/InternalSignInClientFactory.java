package app.signin;

import android.content.Context;
import android.os.Looper;

import api.ApiDefinition;
import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

final class InternalSignInClientFactory
        extends ApiDefinition.ClientBuilder
{

    @Override
    public final ApiDefinition.Client createClient(Context context
            , Looper looper
            , com.google.android.gms.common.internal.c_2 clientSettings
            , Object apiOptions
            , ConnectionCallbacks connectionCallbacks
            , ConnectionFailedListener connectionFailedListener)
    {
        // Always throws, so building a client for the internal API fails at this point.
        throw new NoSuchMethodError();
    }
}

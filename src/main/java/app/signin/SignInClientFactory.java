package app.signin;

import android.content.Context;
import android.os.Looper;

import api.ApiDefinition;
import api.ConnectionCallbacks;
import api.ConnectionFailedListener;
import signinclient.SignInClientImpl;

final class SignInClientFactory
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
        // A non-null argument of any other type throws ClassCastException here.
        SignInOptions apiOptionsBox = (SignInOptions) apiOptions;
        // Null options fall back to DEFAULT_OPTIONS, so the client is never given null.
        if (apiOptionsBox == null) {
            apiOptionsBox = SignInOptions.DEFAULT_OPTIONS;
        }

        return new SignInClientImpl(context
                , looper
                , true
                , clientSettings
                , apiOptionsBox
                , connectionCallbacks
                , connectionFailedListener);
    }

}

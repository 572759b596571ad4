/*
 * Holds the sign-in client builders and keys. Loading the class runs the static block, which
 * builds Scope objects and the public and internal Api definitions from them.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.api.Api;
import signinclient.SignInClientImpl;

public final class SignInApis
{
    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> SIGN_IN_BUILDER = (new SignInClientFactory());
    private static final Api.AbstractClientBuilder<SignInClientImpl, Api.ApiOptions> INTERNAL_SIGN_IN_BUILDER = (new InternalSignInClientFactory());
    private static final Api.ClientKey<SignInClientImpl> SIGN_IN_KEY = new Api.ClientKey<>();
    private static final Api.ClientKey<SignInClientImpl> INTERNAL_SIGN_IN_KEY = new Api.ClientKey<>();

    /**
     * Static fields initialize in textual order, so the builders and keys above are set before
     * this block passes them to the Api constructors.
     */
    static
    {
        new Scope("profile");
        new Scope("email");
        new Api<>(
                "SignIn.API"
                , SIGN_IN_BUILDER
                , SIGN_IN_KEY);
        new Api<>("SignIn.INTERNAL_API"
                , INTERNAL_SIGN_IN_BUILDER
                , INTERNAL_SIGN_IN_KEY);
    }
}

package app.signin;

import com.google.android.gms.common.api.Scope;

import api.ApiDefinition;
import signinclient.SignInClientImpl;

public final class SignInApis
{
    public static final ApiDefinition.ClientBuilder<SignInClientImpl, SignInOptions> SIGN_IN_BUILDER = (new SignInClientFactory());
    private static final ApiDefinition.ClientBuilder<SignInClientImpl, Object> INTERNAL_SIGN_IN_BUILDER = (new InternalSignInClientFactory());
    private static final ApiDefinition.ClientKey<SignInClientImpl> SIGN_IN_KEY = new ApiDefinition.ClientKey<>();
    /**
     * A separate key instance from SIGN_IN_KEY, even though both APIs build SignInClientImpl.
     */
    private static final ApiDefinition.ClientKey<SignInClientImpl> INTERNAL_SIGN_IN_KEY = new ApiDefinition.ClientKey<>();

    /**
     * Class initialisation creates the profile and email scopes and both API definitions, each
     * pairing its builder with its own key.
     */
    static
    {
        new Scope("profile");
        new Scope("email");
        new ApiDefinition<>(
                "SignIn.API"
                , SIGN_IN_BUILDER
                , SIGN_IN_KEY);
        new ApiDefinition<>("SignIn.INTERNAL_API"
                , INTERNAL_SIGN_IN_BUILDER
                , INTERNAL_SIGN_IN_KEY);
    }
}

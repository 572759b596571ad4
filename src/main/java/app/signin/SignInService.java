package app.signin;

import api.ApiDefinition;
import signinclient.SignInCallbacks;

/**
 * Sign-in client contract: a connect step and a sign-in call that takes callbacks.
 */
public interface SignInService
        extends ApiDefinition.Client
{
    void connect();

    void signIn(SignInCallbacks callbacks);
}

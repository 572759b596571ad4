/*
 * Stand-in (stubs/src): the sign-in callbacks interface of play-services-base, which the library
 * ships only under a shrunk name (com.google.android.gms.signin.internal.zae). Used by the
 * unused copy app.signin.SignInService; sign-in is not rebuilt.
 */
package signinclient;

public interface SignInCallbacks {
}

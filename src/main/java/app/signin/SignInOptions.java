/*
 * Sign-in option values passed as Api options. The only constructor is private, and the static
 * block creates the single shared DEFAULT_OPTIONS instance that SignInClientFactory uses when no
 * options are given.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

public final class SignInOptions
        implements Api.ApiOptions
{
    /**
     * Final and assigned in the static block, so it is set before any code can read it through the
     * class.
     */
    public static final SignInOptions DEFAULT_OPTIONS;
    private final boolean offlineAccess;
    private final boolean forceRefresh;
    private final String accountId;
    private final boolean idTokenRequested;
    private final boolean serverAuth;
    private final String accountName;
    private final Long issuedAt;
    private final Long expiresAt;

    static
    {
        new OptionsBuilder();
        DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, false, null, null);
    }

    /**
     * Boxed Long that is null for every instance, so unboxing the result into a long throws
     * NullPointerException. The same holds for getExpiresAt.
     */
    public final Long getIssuedAt()
    {
        return this.issuedAt;
    }

    public final String getAccountName()
    {
        return this.accountName;
    }


    public final Long getExpiresAt()
    {
        return this.expiresAt;
    }

    public final String getAccountId()
    {
        return this.accountId;
    }


    public final boolean isIdTokenRequested()
    {
        return this.idTokenRequested;
    }

    public final boolean isForceRefresh()
    {
        return this.forceRefresh;
    }

    public final boolean isOfflineAccess()
    {
        return this.offlineAccess;
    }

    public final boolean isServerAuth()
    {
        return this.serverAuth;
    }

    // The arguments are ignored; every instance holds the default values.
    private SignInOptions(boolean valid, boolean forceRefresh, String idToken
            , boolean loggedIn, String name, boolean hasAmr, Long iat, Long exp)
    {
        this.offlineAccess = false;
        this.forceRefresh = false;
        this.accountId = null;
        this.idTokenRequested = false;
        this.serverAuth = false;
        this.accountName = null;
        this.issuedAt = null;
        this.expiresAt = null;
    }

    public static final class OptionsBuilder
    {

    }
}

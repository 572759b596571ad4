/*
 * Stateless static helper; a null context throws NullPointerException when getApplicationContext
 * is called on it.
 */
package io.stream;

import android.content.Context;

public final class ContextUtils {
    /**
     * The application context, or the context itself when it has none.
     */
    public static Context getApplicationContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }
}

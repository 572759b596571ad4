/*
 * Creates a logger when the class loads and reads the context's package name on construction,
 * keeping neither.
 */
package splitinstall;

import android.content.Context;

import io.stream.Logger;

public final class SplitInstallEnvironment {
    static {
        new Logger("SplitInstallInfoProvider");
    }

    SplitInstallEnvironment(Context context) {
        context.getPackageName();
    }
}

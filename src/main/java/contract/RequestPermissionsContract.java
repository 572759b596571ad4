/*
 * Requests several runtime permissions through the androidx permission-request action and maps
 * each permission name to whether it was granted. getSynchronousResult skips the request when the
 * input is empty or every permission is already held. Otherwise it returns null so the launcher
 * starts the intent, and parseResult reads the name and grant arrays back from the reply.
 */
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ActivityResultContract} that requests several permissions and reports which of them were granted.
 */
public final class RequestPermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public Intent createIntent(Context context, String[] input) {
        return createIntent(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context,
                                                                    String[] input) {
        // Empty or null input answers at once with an empty map and shows no dialog.
        if (input == null || input.length == 0) {
            return new ActivityResultContract.SynchronousResult<>(Collections.emptyMap());
        }
        boolean allGranted = true;
        Map<String, Boolean> statuses = new ArrayMap<>();
        // Every permission is checked even after a denial, but the filled map is used only when
        // all are granted.
        for (String perm : input) {
            boolean granted = ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED;
            statuses.put(perm, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            // Short circuit if all permissions are already granted
            return new ActivityResultContract.SynchronousResult<>(statuses);
        }
        // Null makes the launcher start the request, which then asks for all input permissions,
        // including those already granted.
        return null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or failed request yields an empty map, not false for each permission.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions =
                intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults =
                intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        // grantResults must be at least as long as permissions or indexing throws; a name listed
        // twice keeps its last result.
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * These action and extra strings must match the keys parseResult reads back.
     */
    static Intent createIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }
}

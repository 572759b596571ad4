/*
 * Starts the system create-document picker with the input as the suggested file name and returns
 * the Uri of the new document, or null if no document was created.
 */
package contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * A {@link ActivityResultContract} that prompts the user to create a document
 * via {@link Intent#ACTION_CREATE_DOCUMENT}.
 */
@TargetApi(19)
public class CreateDocumentContract extends ActivityResultContract<String, Uri> {

    public CreateDocumentContract() {
    }

    @Override
    public Intent createIntent(Context context, String input) {
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType("*/*")
                .putExtra(Intent.EXTRA_TITLE, input);
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(Context context,
                                                              String input) {
        // Null means there is never a shortcut result; the picker is always launched.
        return null;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {
        // A cancelled picker or one returning no intent yields null, so callers must handle null.
        return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
    }
}

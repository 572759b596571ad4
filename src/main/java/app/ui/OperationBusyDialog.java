/*
 * Dialog shown while the device is busy, describing the running operation and offering abort and
 * cancel buttons whose click handling comes from the caller. The message is built by updateMessage
 * from an ActivityRecord, both at creation and whenever setOperation supplies a new one.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import de.veldadex.nfcconfigurator.R;

import device.config.ActivityRecord;

public class OperationBusyDialog extends AlertDialog {
    private final Context context;
    private final DialogInterface.OnClickListener abortListener;
    private final DialogInterface.OnClickListener cancelListener;
    /**
     * May be null; updateMessage then shows only the abort prompt.
     */
    private ActivityRecord operation;

    public OperationBusyDialog(Context context,
                               ActivityRecord operation,
                               DialogInterface.OnClickListener abortListener,
                               DialogInterface.OnClickListener cancelListener) {
        super(context, R.style.AppTheme_DialogStyle);
        this.abortListener = abortListener;
        this.cancelListener = cancelListener;
        this.context = context;
        this.operation = operation;
    }

    private void updateMessage(ActivityRecord operation) {
        String message = null;
        if(operation == null || operation.getActivity() == null) {
            message = context.getString(R.string.abort_operation);
        } else {
            // The activity's getNameResId() value is used here as a string resource id.
            String operationName = context.getString(operation.getActivity().getNameResId());
            String timestampMsg = UiUtils.formatTimestamp(operation.getTimestamp());
            // Example result: the operation name, a line with the started-at label and formatted
            // timestamp, a blank line, then the abort prompt.
            message = String.format(
                    "%s\n%s: %s\n\n%s", operationName,
                    context.getString(R.string.started_at),
                    timestampMsg,
                    context.getString(R.string.abort_operation)
            );
        }

        setMessage(message);
    }

    /**
     * Stores the operation and shows it in the message, also when the dialog already exists.
     */
    public void setOperation(ActivityRecord operation) {
        this.operation = operation;
        updateMessage(operation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(context.getString(R.string.device_busy));
        // The message is set before super.onCreate so it is part of the built layout.
        updateMessage(this.operation);
        // Back or an outside tap closes the dialog without calling either listener.
        setCancelable(true);
        setButton(BUTTON_POSITIVE, context.getString(R.string.abort), abortListener);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.mCancel), cancelListener);
        super.onCreate(savedInstanceState);
    }
}

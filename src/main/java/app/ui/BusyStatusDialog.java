/*
 * Shows a cancellable dialog saying the device cannot be reached because it is busy. When the
 * activity is known, the dialog also shows that activity and its start time. onCreate sets the
 * first message from the record passed to the constructor, and updateStatus can replace it later
 * while the dialog stays open.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

import device.config.ActivityRecord;

public class BusyStatusDialog extends AlertDialog {
    final Context context;
    final DialogInterface.OnClickListener closeListener;
    ActivityRecord status;


    public BusyStatusDialog(Context context, ActivityRecord status, DialogInterface.OnClickListener closeListener) {
        super(context, R.style.AppTheme_DialogStyle);
        this.context = context;
        this.status = status;
        this.closeListener = closeListener;
    }

    public void updateStatus(ActivityRecord status) {
        this.status = status;
        // Falls back to the generic busy text when the record or its activity is null. Otherwise
        // the activity name goes on one line and the start time, formatted in UTC by
        // UiUtils.formatTimestamp, goes on the next.
        setMessage((status == null || status.getActivity() == null) ? context.getString(R.string.device_busy) :
                String.format("%s\n%s: %s", context.getString(status.getActivity().getNameResId()),
                        context.getString(R.string.started_at), UiUtils.formatTimestamp(status.getTimestamp())));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setTitle(R.string.com_not_possible);

        updateStatus(status);

        setCancelable(true);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.close), closeListener);
        super.onCreate(savedInstanceState);
    }

}

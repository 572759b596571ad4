/*
 * Shows a non-cancelable password prompt and passes the entered text as bytes to a Callback.
 * onCreate builds the input field and registers both buttons with null listeners. An on-show
 * listener then replaces their click handlers, so the positive button no longer closes the dialog
 * by itself. Confirm hands the text to onResult and leaves the dialog open, while Cancel dismisses
 * it and calls onCancel. Dismissing clears the field, and both show and dismiss depend on onCreate
 * having created it.
 */
package app.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import nfc.ProgressStep;
import nfc.ResourceIds;

public class InputDialog extends AlertDialog {
    final Context context;
    private final Callback callback;
    TextInputEditText inputField;

    public InputDialog(Context context,
                       int theme,
                       Callback callback
    ) {
        super(context, theme);
        this.context = context;
        this.callback = callback;
    }

    private void onPositiveClick(View view) {
        // getBytes uses the platform default charset, and the dialog stays open after the
        // callback, so closing it after a result is up to the callback.
        byte[] data = inputField.getText().toString().getBytes();
        callback.onResult(data);

    }

    private void onNegativeClick(DialogInterface dialogInterface, View v) {
        // The dismiss comes first, so the field is already cleared when onCancel runs.
        dialogInterface.dismiss();
        callback.onCancel();
    }

    private void bindButtons(DialogInterface dialogInterface) {

        // The buttons exist only once the dialog is shown, which is why this runs from the on-show
        // listener.
        AlertDialog d = (AlertDialog) dialogInterface;

        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setOnClickListener(this::onPositiveClick);
        negativeButton.setOnClickListener(v -> onNegativeClick(dialogInterface, v));

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing after dismiss keeps an earlier entry from reappearing on the next show.
        this.inputField.getText().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Common settings
        TextInputLayout layout = new TextInputLayout(context, null);
        layout.setHint(context.getString(ProgressStep.PASSWORD_DIALOG_HINT));

        // Text field settings
        inputField = new TextInputEditText(layout.getContext());
        // Entries are capped at 15 characters.
        inputField.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(15)
        });
        inputField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        inputField.setTextColor(ContextCompat.getColor(context, ResourceIds.veldadexBlue));
        layout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        layout.addView(inputField);
        this.setView(layout);

        // Dialog settings
        this.setTitle(ProgressStep.PASSWORD_DIALOG_TITLE);
        // Back presses and outside touches do not close the dialog, so the two buttons are the
        // user's only way out.
        this.setCancelable(false);
        // A null listener is enough to make the button appear, and its real handler is attached in
        // bindButtons.
        this.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(ProgressStep.PASSWORD_DIALOG_CONFIRM),
                (DialogInterface.OnClickListener) null);

        this.setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getString(ProgressStep.PASSWORD_DIALOG_CANCEL),
                (DialogInterface.OnClickListener) null);

        this.setOnShowListener(this::bindButtons);

        // The view, title and buttons are set before super.onCreate so they are in place when the
        // dialog content is built.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show, because onCreate has created the field by then.
        inputField.requestFocus();
    }

    public interface Callback {
        void onResult(byte[] input);
        void onCancel();
    }
}

/*
 * Dialog that collects a username and a password and passes them to OnCredentialAddedListener.
 * onCreate builds both input fields in code and registers the buttons before calling
 * super.onCreate, so AlertDialog installs them with its content. The positive button is created
 * without a listener and rebound in the show listener, so a click runs onConfirmClicked, which
 * closes the dialog only when the username is not empty; lengthWatcher on both fields calls
 * updateConfirmState to enable or disable that button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.veldadex.nfcconfigurator.R;

public class AddCredentialDialog extends AlertDialog {
    Context context;
    OnCredentialAddedListener listener;
    TextInputEditText idInput;
    TextInputEditText passwordInput;

    public AddCredentialDialog(Context context, OnCredentialAddedListener listener) {
        super(context, R.style.AppTheme_DialogStyle);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shared by both fields; it passes on the length of whichever field changed.
     */
    TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmState(s.length());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    private void onConfirmClicked(DialogInterface dialog, View v) {
        // An empty username keeps the dialog open with an error on that field; otherwise the
        // listener gets both strings before the dialog closes.
        if(idInput.getText().toString().length() > 0) {
            listener.onCredentialAdded(idInput.getText().toString(), passwordInput.getText().toString());
            dialog.dismiss();
        } else {
            idInput.setError(context.getString(R.string.empty_cred_user_hint));
        }
    }

    private void bindConfirmButton(DialogInterface dialog) {
        // getButton returns a button only once the dialog has been created, which is why this runs
        // from the show listener; replacing its click listener stops AlertDialog's automatic
        // dismiss after the click.
        Button button = ((AlertDialog)dialog).getButton(BUTTON_POSITIVE);
        button.setOnClickListener(v -> onConfirmClicked(dialog, v));
    }

    private void updateConfirmState(int length) {
        boolean isEnabled = false;
        // Whichever field changed, the error goes on the username field; any length up to 64
        // clears it and enables the button.
        if(length > 64) {
            idInput.setError(context.getString(R.string.err_cred_size));
            isEnabled = false;
        } else {
            idInput.setError(null);
            isEnabled = true;
        }

        getButton(BUTTON_POSITIVE).setEnabled(isEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TextInputLayout userTextInput = new TextInputLayout(context, null);
        userTextInput.setHint(R.string.username);
        idInput = new TextInputEditText(userTextInput.getContext());
        // Limits input to 64 characters, the same bound updateConfirmState checks.
        idInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        idInput.setInputType(InputType.TYPE_CLASS_TEXT);
        idInput.setTextColor(ContextCompat.getColor(context, R.color.veldadexBlue));
        idInput.addTextChangedListener(lengthWatcher);
        userTextInput.addView(idInput);

        TextInputLayout passwordTextInput = new TextInputLayout(context, null);
        passwordTextInput.setHint(R.string.password);
        passwordInput = new TextInputEditText(passwordTextInput.getContext());
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setTextColor(ContextCompat.getColor(context, R.color.veldadexBlue));
        passwordInput.addTextChangedListener(lengthWatcher);
        passwordTextInput.addView(passwordInput);

        LinearLayout contentView = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(userTextInput);
        contentView.addView(passwordTextInput);

        setView(contentView);
        setTitle(R.string.add_cred);

        // Back and outside taps do not close the dialog; only the buttons do.
        setCancelable(false);
        // A null listener still yields a working button here; its real click handler is attached
        // in bindConfirmButton.
        setButton(
                BUTTON_POSITIVE,
                context.getString(R.string.add),
                (DialogInterface.OnClickListener)null
                );
        setOnShowListener(dialog -> bindConfirmButton(dialog));
        setButton(
                BUTTON_NEGATIVE,
                context.getString(R.string.mCancel),
                (DialogInterface.OnClickListener)null
        );
        // Called last because AlertDialog builds its layout from the view, title and buttons set
        // so far.
        super.onCreate(savedInstanceState);
    }

    public interface OnCredentialAddedListener{
        void onCredentialAdded(String username, String password);
    }
}

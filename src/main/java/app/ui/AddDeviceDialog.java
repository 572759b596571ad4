/*
 * Dialog for entering a device by its ID, manufacturer, device type and version, each paired with
 * an unknown check box. Checking a box disables and clears its field through setFieldEnabled and
 * recomputes whether OK is enabled. The OK button is created without a listener and rebound on
 * show, so onOkClicked can keep the dialog open while any field fails validation. On success it
 * builds a DeviceTag, using the UNKNOWN constant of each field marked unknown, wraps it in a
 * white-list TagEntry for OnDeviceAddedListener and dismisses.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import de.veldadex.nfcconfigurator.R;

import app.deviceid.DeviceTag;
import app.deviceid.DeviceTypeField;
import app.deviceid.IdField;
import app.deviceid.ManufacturerField;
import app.deviceid.TagEntry;
import app.deviceid.VersionField;
import app.oms.DeviceRecord;
import app.ui.binding.OmsElementBinding;

public class AddDeviceDialog extends AlertDialog {
    private final Context context;
    private final AddDeviceDialog.OnDeviceAddedListener listener;
    private TextInputEditText idInput;
    private TextInputEditText manufacturerInput;
    private TextInputEditText deviceTypeInput;
    private TextInputEditText versionInput;
    private CheckBox idUnknownBox;
    private CheckBox manufacturerUnknownBox;
    private CheckBox deviceTypeUnknownBox;
    private CheckBox versionUnknownBox;
    private LinearLayout idLayout;
    private LinearLayout manufacturerLayout;
    private LinearLayout deviceTypeLayout;
    private LinearLayout versionLayout;
    /**
     * Null until the dialog is shown; the toggle handlers call updateOkButton and so rely on
     * bindOkButton having run.
     */
    Button okButton;

    public AddDeviceDialog(Context context, AddDeviceDialog.OnDeviceAddedListener listener) {
        super(context, R.style.AppTheme_DialogStyle);
        this.context = context;
        this.listener = listener;
    }

    private void bindOkButton(DialogInterface dialog) {
        okButton = getButton(BUTTON_POSITIVE);
        okButton.setOnClickListener(view -> onOkClicked(view));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * enabled false means the field is marked unknown: it is disabled and its text and any error
     * are cleared so nothing stale stays on screen.
     */
    private void setFieldEnabled(EditText field, LinearLayout layout, boolean enabled) {
        field.setActivated(enabled);
        field.setEnabled(enabled);
        layout.setEnabled(enabled);

        if (enabled) {
            field.setFocusableInTouchMode(true);
        } else {
            field.setText("");
            field.setError(null);
        }
    }

    private void updateOkButton() {
        // OK stays enabled while at least one field is not marked unknown; with all four boxes
        // checked there is nothing to add, so it is disabled.
        okButton.setEnabled(!idUnknownBox.isChecked() || !manufacturerUnknownBox.isChecked() || !deviceTypeUnknownBox.isChecked() || !versionUnknownBox.isChecked());
    }

    private void onIdToggled(CompoundButton buttonView, boolean isChecked) {
        setFieldEnabled(idInput, idLayout, !isChecked);
        updateOkButton();
    }

    private void onManufacturerToggled(CompoundButton buttonView, boolean isChecked) {
        setFieldEnabled(manufacturerInput, manufacturerLayout, !isChecked);
        updateOkButton();
    }

    private void onDeviceTypeToggled(CompoundButton buttonView, boolean isChecked) {
        setFieldEnabled(deviceTypeInput, deviceTypeLayout, !isChecked);
        updateOkButton();
    }

    private void onVersionToggled(CompoundButton buttonView, boolean isChecked) {
        setFieldEnabled(versionInput, versionLayout, !isChecked);
        updateOkButton();
    }

    private void onOkClicked(View v) {
        // All four checks run without stopping at the first failure, so every invalid field shows
        // its error at once. A field passes when its DeviceRecord check accepts the text or its
        // unknown box is checked.
        boolean success = true;
        if(!DeviceRecord.isEightDigitNumber(idInput.getText().toString()) && !idUnknownBox.isChecked()) {
            idInput.setError(context.getString(R.string.id_hint));
            success = false;
        }
        if(!DeviceRecord.isThreeLetterCode(manufacturerInput.getText().toString()) && !manufacturerUnknownBox.isChecked()) {
            manufacturerInput.setError(context.getString(R.string.manufacturer_hint));
            success = false;
        }

        if(!DeviceRecord.isHexByte(deviceTypeInput.getText().toString()) && !deviceTypeUnknownBox.isChecked()) {
            deviceTypeInput.setError(context.getString(R.string.device_type_hint));
            success = false;
        }

        if(!DeviceRecord.isHexByte(versionInput.getText().toString()) && !versionUnknownBox.isChecked()) {
            versionInput.setError(context.getString(R.string.version_hint));
            success = false;
        }

        if(success) {
            // The constructor takes id, manufacturer, version, device type, an order different
            // from the checks above; keep it when editing.
            DeviceTag deviceTag = new DeviceTag(
                    (!idUnknownBox.isChecked() ? new IdField(idInput.getText().toString()) : IdField.UNKNOWN_ID),
                    (!manufacturerUnknownBox.isChecked() ? new ManufacturerField(manufacturerInput.getText().toString()) : ManufacturerField.UNKNOWN_MANUFACTURER),
                    (!versionUnknownBox.isChecked() ? new VersionField(versionInput.getText().toString()) : VersionField.UNKNOWN_VERSION),
                    (!deviceTypeUnknownBox.isChecked() ? new DeviceTypeField(deviceTypeInput.getText().toString()) : DeviceTypeField.UNKNOWN_DEVICE_TYPE)
            );
            TagEntry tag = new TagEntry(deviceTag, TagEntry.TagSource.WHITE_LIST, null);
            listener.onDeviceAdded(tag);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.add_device);

        // The generated view binding supplies every input, check box and layout that the handlers
        // below read from these fields.
        OmsElementBinding binding = OmsElementBinding.inflate(getLayoutInflater());
        setView(binding.getRoot());
        idInput = binding.idDialog;
        manufacturerInput = binding.manDialog;
        deviceTypeInput = binding.dTypeDialog;
        versionInput = binding.versionDialog;

        idUnknownBox = binding.idCheckBox;
        manufacturerUnknownBox = binding.manufacturerCheckBox;
        deviceTypeUnknownBox = binding.dTypeCheckBox;
        versionUnknownBox = binding.versionCheckBox;

        idLayout = binding.idLayoutDialog;
        manufacturerLayout = binding.manLayoutDialog;
        deviceTypeLayout = binding.dTypeLayoutDialog;
        versionLayout = binding.versionLayoutDialog;

        // isChecked true means unknown, so each handler calls setFieldEnabled with enabled =
        // !isChecked for its own field.
        idUnknownBox.setOnCheckedChangeListener((buttonView, isChecked) -> onIdToggled(buttonView, isChecked));
        manufacturerUnknownBox.setOnCheckedChangeListener((buttonView, isChecked) -> onManufacturerToggled(buttonView, isChecked));
        deviceTypeUnknownBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDeviceTypeToggled(buttonView, isChecked));
        versionUnknownBox.setOnCheckedChangeListener((buttonView, isChecked) -> onVersionToggled(buttonView, isChecked));

        setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.add),
                (DialogInterface.OnClickListener) null
        );
        // Rebinding happens on show because getButton has no button before the dialog is created;
        // a click listener set on the button itself replaces the automatic dismiss.
        setOnShowListener(dialog -> bindOkButton(dialog));
        setButton(
                BUTTON_NEGATIVE,
                context.getText(R.string.mCancel),
                (dialog, which) -> dismissDialog(dialog, which)
        );

        // Called last so AlertDialog includes the view, title and buttons registered above.
        super.onCreate(savedInstanceState);
    }

    public interface OnDeviceAddedListener {
        void onDeviceAdded(TagEntry newTag);
    }
}

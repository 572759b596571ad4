/*
 * Main menu for the current NFC session: each button click becomes a `MenuAction` handed to
 * `MainActivity.performAction`. `onCreateView` binds the buttons and sets which ones are visible
 * or enabled from the type of `NfcActivity.currentSession`. Selection, through `setSelectedState`
 * and `onResume`, enables or disables the device-action buttons as a group. Four buttons disable
 * themselves when clicked and stay disabled until the group is enabled again.
 */
package app.ui.fragments;

import app.input.TokenCodec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.MainActivity;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import app.ui.binding.MainBinding;

import device.BasicDevice;
import device.EncryptedDevice;
import device.NfcDevice;
import device.RepeaterDevice;

import toast.ToastHelper;

/** Main menu section with the actions for the current device */

public class MainMenuFragment extends SectionFragment implements View.OnClickListener {

    private Button addressManagementButton;
    private Button configurationButton;
    private Button deviceInformationButton;
    private Button deviceManagementButton;
    private Button deviceStatusButton;
    private Button setupDeviceButton;
    private Button newDeviceButton;
    private Button credentialsButton;
    private Button exitButton;

    /**
     * Minimum firmware for showing the credentials button, compared through packToInt() with
     * NfcDevice.firmwareVersion.
     */
    private final TokenCodec credentialsMinVersion = new TokenCodec("3.10.0");

    /**
     * This is set in `onCreateView`; `onClick` needs it to be non-null.
     */
    private MainActivity mainActivity;

    /**
     * Toggles five buttons together. Exit, new-device and device-information are never touched
     * here. The status button stays enabled for an `EncryptedDevice` session even when `enabled`
     * is false: for example, with an encrypted session, `setButtonsEnabled(false)` disables five
     * buttons and leaves status on.
     */
    private void setButtonsEnabled(boolean enabled) {
        addressManagementButton.setEnabled(enabled);
        deviceManagementButton.setEnabled(enabled);
        setupDeviceButton.setEnabled(enabled);
        configurationButton.setEnabled(enabled);
        credentialsButton.setEnabled(enabled);

        deviceStatusButton.setEnabled(NfcActivity.currentSession instanceof EncryptedDevice || enabled);
    }

    @SuppressWarnings("WeakerAccess")
    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public int getTitleResId() {
        // Without a session, as onCreateView allows, the title is the app's name.
        return NfcActivity.currentSession != null ? NfcActivity.currentSession.getNameResId() : R.string.app_name;
    }

    @Override
    public void setSelectedState(boolean selected) {
        this.selected = selected;
        // Buttons change only when isAdded() is true. onResume only ever enables, so a deselect while isAdded() is
        // false leaves the buttons as they were.
        if (isAdded()) {
            setButtonsEnabled(selected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only re-enables. Passing `selected` here is always `true`.
        if (selected) {
            setButtonsEnabled(selected);
        }
    }

    @Override
    public void onClick(View view) {
        MenuAction item;
        // Configuration, address management, setup and credentials disable themselves before the
        // action runs, so repeat taps cannot reach `performAction`. They come back only through
        // `setButtonsEnabled(true)`, from `setSelectedState` or `onResume`.
        if (view.getId() == configurationButton.getId()) {
            item = MenuAction.CONFIGURATION;
            configurationButton.setEnabled(false);
        } else if (view.getId() == addressManagementButton.getId()) {
            item = MenuAction.ADDRESS_MANAGMENT;
            addressManagementButton.setEnabled(false);
        } else if (view.getId() == deviceStatusButton.getId()) {
            item = MenuAction.DEVICE_STATUS;
        } else if (view.getId() == setupDeviceButton.getId()) {
            item = MenuAction.SETUP_DEVICE;
            setupDeviceButton.setEnabled(false);
        } else if (view.getId() == newDeviceButton.getId()) {
            item = MenuAction.NEW_DEVICE;
        } else if (view.getId() == deviceManagementButton.getId()) {
            item = MenuAction.DEVICE_MANAGMENT;
        } else if (view.getId() == deviceInformationButton.getId()) {
            item = MenuAction.DEVICE_INFORMATION;
        } else if (view.getId() == exitButton.getId()) {
            item = MenuAction.EXIT;
        } else if (view.getId() == credentialsButton.getId()) {
            item = MenuAction.CREDENTIALS;
            credentialsButton.setEnabled(false);
        } else {
            // This is reached for any view other than the nine buttons wired in `onCreateView`.
            throw new IllegalStateException("Unexpected value: " + view.getId());
        }

        mainActivity.performAction(item);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        MainBinding binding =
                MainBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        configurationButton = binding.configButton;
        // `NEW_DEVICE` comes from the layout's `resetButton`.
        newDeviceButton = binding.resetButton;
        deviceInformationButton = binding.deviceInfoButton;
        addressManagementButton = binding.addressManagButton;
        deviceManagementButton = binding.deviceManagementButton;
        deviceStatusButton = binding.deviceStatusButton;
        // `SETUP_DEVICE` comes from the layout's `deviceInstallButton`.
        setupDeviceButton = binding.deviceInstallButton;
        credentialsButton = binding.credentialsButton;

        exitButton = binding.mainExitButton;

        // Set the click listeners
        exitButton.setOnClickListener(this);

        configurationButton.setOnClickListener(this);

        newDeviceButton.setOnClickListener(this);

        deviceInformationButton.setOnClickListener(this);

        addressManagementButton.setOnClickListener(this);

        deviceManagementButton.setOnClickListener(this);

        deviceStatusButton.setOnClickListener(this);

        setupDeviceButton.setOnClickListener(this);
        credentialsButton.setOnClickListener(this);

        // The cast throws unless getActivity() returns a MainActivity.
        mainActivity = (MainActivity) getActivity();

        // Without a session, the fragment shows an error toast and returns early. Visibility and
        // enabled states are then left as the layout defines them, though `setButtonsEnabled` can
        // still change the enabled ones later.
        if (NfcActivity.currentSession != null) {
            mainActivity.setTitle(NfcActivity.currentSession.getNameResId());
        } else {
            ToastHelper.makeText(mainActivity, getString(R.string.error_happened), Toast.LENGTH_LONG).show();
            return view;
        }

        // At creation, status is enabled only for encrypted sessions. A later
        // `setButtonsEnabled(true)` enables it for every session type.
        deviceStatusButton.setEnabled(NfcActivity.currentSession instanceof EncryptedDevice);

        // Setup is hidden for repeater sessions, and address management for `BasicDevice`
        // sessions. Both are decided only here, when the view is created.
        setupDeviceButton.setVisibility(NfcActivity.currentSession instanceof RepeaterDevice ? View.GONE : View.VISIBLE);
        addressManagementButton.setVisibility(NfcActivity.currentSession instanceof BasicDevice ? View.GONE : View.VISIBLE);
        // Credentials show only for encrypted devices whose firmware value is at least the value
        // of credentialsMinVersion.
        credentialsButton.setVisibility(((NfcActivity.currentSession instanceof EncryptedDevice) && NfcDevice.firmwareVersion.packToInt() >= credentialsMinVersion.packToInt()) ? View.VISIBLE : View.GONE);
        return view;
    }

}

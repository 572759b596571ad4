/*
 * Shows the device-management buttons and turns each click into one `MenuAction`, which it passes
 * to `MainActivity.performAction`. `onCreateView` must run before any click, because it fills the
 * button fields and `mainActivity` that `onClick` reads. The shipping-mode button is hidden while
 * the current session is a `RepeaterDevice`.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.activities.MainActivity;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import de.veldadex.nfcconfigurator.tools.MenuAction;

import app.ui.binding.ManagementBinding;

import device.RepeaterDevice;

/** Provides the "device management" section */

public class DeviceManagementFragment extends SectionFragment {

    /**
     * This is null until `onCreateView` has run.
     */
    private MainActivity mainActivity;

    Button updateFirmwareButton;
    Button changePasswordButton;
    Button factoryResetButton;
    Button shippingModeButton;
    Button mainMenuButton;
    Button newDeviceButton;

    @SuppressWarnings("WeakerAccess")
    public static DeviceManagementFragment newInstance() {
        return new DeviceManagementFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.device_management;
    }

    /**
     * Selection has no effect here, and the inherited `selected` flag is left unchanged.
     */
    @Override
    public void setSelectedState(boolean selected) { }

    /**
     * Not declared as a View.OnClickListener; it is wired by method references in onCreateView.
     * Each button maps to exactly one MenuAction.
     */
    public void onClick(View view) {
        final MenuAction item;
        // Buttons are matched by view id in this order; the first button whose id equals the
        // clicked view's id decides the action.
        if (view.getId() == updateFirmwareButton.getId()) {
            item = MenuAction.UPDATE_FIRMWARE;
        } else if (view.getId() == changePasswordButton.getId()) {
            item = MenuAction.CHANGE_PASSWORD;
        } else if (view.getId() == newDeviceButton.getId()) {
            item = MenuAction.NEW_DEVICE;
        } else if (view.getId() == mainMenuButton.getId()) {
            item = MenuAction.MAIN_MENU;
        } else if (view.getId() == factoryResetButton.getId()) {
            item = MenuAction.FACTORY_RESET;
        } else if (view.getId() == shippingModeButton.getId()) {
            item = MenuAction.SHIPPING_MODE;
        } else {
            // This is reached for any view other than the six buttons wired in `onCreateView`.
            throw new IllegalStateException("Unexpected value: " + view.getId());
        }
        mainActivity.performAction(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ManagementBinding binding =
                ManagementBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        updateFirmwareButton = binding.updateFirmwareButton;
        changePasswordButton = binding.changePassButton;
        factoryResetButton = binding.factoryResetButton;
        shippingModeButton = binding.shippingModeButton;
        mainMenuButton = binding.mainMenuButton;
        // The `NEW_DEVICE` action is bound to the layout's `subReadAgainButton`.
        newDeviceButton = binding.subReadAgainButton;

        // `this::onClick` satisfies `View.OnClickListener`, so all six buttons share the same
        // dispatch.
        updateFirmwareButton.setOnClickListener(this::onClick);
        changePasswordButton.setOnClickListener(this::onClick);
        factoryResetButton.setOnClickListener(this::onClick);
        shippingModeButton.setOnClickListener(this::onClick);
        mainMenuButton.setOnClickListener(this::onClick);
        newDeviceButton.setOnClickListener(this::onClick);

        // The cast throws unless getActivity() returns a MainActivity. onClick relies on this field, which
        // is set only here.
        mainActivity = (MainActivity) getActivity();

        // Visibility is decided once, when the view is created. A later change of `currentSession`
        // shows up only after the view is built again.
        shippingModeButton.setVisibility(NfcActivity.currentSession instanceof RepeaterDevice  ? View.GONE : View.VISIBLE);

        return view;
    }

}

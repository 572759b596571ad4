/*
 * Ties each menu entry to the activity class it opens, fixed per constant. NONE, NEW_DEVICE,
 * DEVICE_MANAGMENT, DEVICE_INFORMATION, EXIT and MAIN_MENU hold null, so getActivity gives null
 * for them and callers must handle these entries some other way. The declaration order fixes
 * ordinal() and values(), so reordering constants changes both.
 */
package de.veldadex.nfcconfigurator.tools;

import de.veldadex.nfcconfigurator.activities.AddressManagement;
import de.veldadex.nfcconfigurator.activities.ChangePassActivity;
import de.veldadex.nfcconfigurator.activities.ConfigurationsActivity;
import de.veldadex.nfcconfigurator.activities.CredentialsActivity;
import de.veldadex.nfcconfigurator.activities.DeviceInstall;
import de.veldadex.nfcconfigurator.activities.FactoryReset;
import de.veldadex.nfcconfigurator.activities.FirmwareActivity;
import de.veldadex.nfcconfigurator.activities.ShippingActivity;
import de.veldadex.nfcconfigurator.activities.StatusActivity;

/**
 * Menu entries mapped to the activity they open. Entries with null have no activity of their own.
 */
public enum MenuAction {
    NONE(null),
    CONFIGURATION(ConfigurationsActivity.class),
    ADDRESS_MANAGMENT(AddressManagement.class),
    DEVICE_STATUS(StatusActivity.class),
    SETUP_DEVICE(DeviceInstall.class),
    NEW_DEVICE(null),
    DEVICE_MANAGMENT(null),
    DEVICE_INFORMATION(null),
    EXIT(null),
    CREDENTIALS(CredentialsActivity.class),
    UPDATE_FIRMWARE(FirmwareActivity.class),
    CHANGE_PASSWORD(ChangePassActivity.class),
    MAIN_MENU(null),
    FACTORY_RESET(FactoryReset.class),
    SHIPPING_MODE(ShippingActivity.class);

    Class<?> activityClass;


    /**
     * Runs once per constant when the enum is loaded and accepts null as it is.
     */
    MenuAction(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Returns null for entries like NONE, EXIT or MAIN_MENU, so callers must handle that before
     * starting an activity.
     */
    public Class<?> getActivity() {
        return activityClass;
    }
}

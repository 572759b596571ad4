package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.oms.DeviceRecord;
import config.BaseConfigFragment;
import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuItem2;
import device.config.CalendarSchedule;
import device.config.DeviceConfig;
import device.config.DeviceConfig2;
import device.config.IndexedName;
import device.config.NbIotProfile;
import device.config.ScanConfig;
import device.config.UploadSettings;
import standin.StandIn;
import testsupport.App;

/** Configuration screen: read, edit each tab family, write, clone, expert mode, reset. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationsActivityTest {

    /** Opens the configuration screen from the main menu of a tapped (and unlocked) device. */
    private static ActivityController<ConfigurationsActivity> open(String file, String password) {
        ActivityController<MainActivity> main = App.connect(file, password);
        main.get().performAction(MenuItem2.CONFIGURATION);
        return App.openLaidOut(main, ConfigurationsActivity.class);
    }

    private static List<String> classes(ConfigurationsActivity activity) {
        List<String> names = new ArrayList<>();
        for (BaseConfigFragment fragment : activity.fragments) names.add(fragment.getClass().getSimpleName());
        return names;
    }

    private static DeviceConfig2 onDevice() {
        return DeviceConfig2.parse(ByteBuffer.wrap(StandIn.current().dataSet("Settings")));
    }

    private static <T extends View> T view(ConfigurationsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(ConfigurationsActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
        App.settle();
    }

    /** Picks the given item in a spinner, or with null the next one, and gives the selected item. */
    @SuppressWarnings("unchecked")
    private static <T> T pick(ConfigurationsActivity activity, int id, Object item) {
        Spinner spinner = view(activity, id);
        int position = (spinner.getSelectedItemPosition() + 1) % spinner.getCount();
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(item)) position = i;
        spinner.setSelection(position);
        App.settle();
        return (T) spinner.getSelectedItem();
    }

    /** Taps a switch, box or toggle (inside the view {@code parent}, or anywhere with 0) and gives its new state. */
    private static boolean tap(ConfigurationsActivity activity, int parent, int id) {
        CompoundButton button = (parent == 0 ? activity.getWindow().getDecorView() : view(activity, parent)).findViewById(id);
        button.performClick();
        App.settle();
        return button.isChecked();
    }

    private static void jitter(ConfigurationsActivity activity, int event, String text) {
        ((EditText) view(activity, event).findViewById(R.id.jitter_text)).setText(text);
        App.settle();
    }

    /** Taps the write button while the device is held to the phone. */
    private static void write(ConfigurationsActivity activity) {
        assertTrue(activity.writeButton.isEnabled());
        activity.writeButton.performClick();
        App.settle();
    }

    @Test
    public void readsTheConfigurationIntoTheTabsOfThePlusDevice() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        assertEquals("[NetworkConfigFragment, UploadSettingsFragment, SettingsTabsFragment, TimeSetupFragment, OtherSettingsFragment]",
                classes(activity).toString());
        assertEquals(5, activity.tabLayout.getTabCount());
        assertEquals("Pump station 7 north", ((EditText) view(activity, R.id.tag_edit_text)).getText().toString());
        assertEquals("26201", ((EditText) view(activity, R.id.plmn_edit_text)).getText().toString());
        assertEquals("pool.ntp.org", ((EditText) view(activity, R.id.ntp_server)).getText().toString());
        // firmware 3.10.2 reads the credentials list: the APN account spinner offers them after "None"
        assertTrue(((Spinner) view(activity, R.id.apn_acc_index_spinner)).getCount() > 1);
        // showing the tabs changes nothing: writing waits for an edit
        assertFalse(activity.writeButton.isEnabled());
    }

    @Test
    public void givesEachDeviceClassItsTabs() {
        assertEquals("[InfoFragment, WmBusFragment, NumericSettingsFragment]", classes(open("repeater.device", "Relay-42").get()).toString());
        assertEquals("[NetworkConfigFragment, UploadSettingsFragment, CollectSettingsFragment, TimeSetupFragment, OtherSettingsFragment]",
                classes(open("open.device", null).get()).toString());
        ConfigurationsActivity extended = open("extended.device", null).get();
        assertEquals("[UploadSettingsFragment, SettingsTabsFragment, TimeSetupFragment, OtherSettingsFragment]", classes(extended).toString());
        assertEquals("Pump station 7 north", ((EditText) view(extended, R.id.tag_edit_text)).getText().toString());
    }

    @Test
    public void writesTheOtherSettingsAndTheTimeTab() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        byte[] read = StandIn.current().dataSet("Settings");
        type(activity, R.id.tag_edit_text, "Pump station 9 east");
        type(activity, R.id.ci_field_bl_1, "7A");
        type(activity, R.id.ntp_server, "time.example.org");
        type(activity, R.id.ntp_port, "1123");
        ((CompoundButton) view(activity, R.id.quit_switch)).toggle();
        App.settle();
        write(activity);
        DeviceConfig2 device = onDevice();
        assertEquals("Pump station 9 east", device.getDeviceTag());
        assertEquals(0x7A, device.getDeviceSettings().getCiFieldBlacklist()[0] & 0xFF);
        assertEquals("time.example.org", device.getTimeSettings().getNtpServer().toString());
        assertEquals(1123, device.getTimeSettings().getNtpPort());
        assertEquals(((CompoundButton) view(activity, R.id.quit_switch)).isChecked(), device.getDeviceSettings().isQuietMode());
        // all else is written back as read: the tag, NTP server and port, quiet switch, first CI field were edited
        byte[] written = StandIn.current().dataSet("Settings");
        for (int[] edited : new int[][] {{0x008, 0x088}, {0x0C8, 0x10A}, {0x143, 0x144}, {0x148, 0x149}}) {
            Arrays.fill(read, edited[0], edited[1], (byte) 0);
            Arrays.fill(written, edited[0], edited[1], (byte) 0);
        }
        assertArrayEquals(read, written);
    }

    @Test
    public void writesTheNetworkAndUploadTabs() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        type(activity, R.id.plmn_edit_text, "26202");
        type(activity, R.id.apn_edit_text, "nb.example.org");
        ((CompoundButton) view(activity, R.id.release_assistance)).toggle();
        type(activity, R.id.remote_server_edit_text, "collector.example.org");
        type(activity, R.id.remote_port_edit_text, "5684");
        write(activity);
        DeviceConfig2 device = onDevice();
        assertEquals("26202", device.getNb1Settings().getPlmn());
        assertEquals("nb.example.org", device.getNb1Settings().getApn());
        assertEquals(((CompoundButton) view(activity, R.id.release_assistance)).isChecked() ? 3 : 0, device.getNb1Settings().getRai());
        assertEquals("collector.example.org", device.getUploadActs()[0].getServer().toString());
        assertEquals(5684, device.getUploadActs()[0].getRemotePort());
    }

    @Test
    public void writesBothCollectEvents() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        type(activity, R.id.max_num_telegram, "12");
        type(activity, R.id.collect_duration, "120");
        ((CompoundButton) view(activity, R.id.activate_collect)).setChecked(true);
        type(activity, R.id.max_num_telegram_2, "7");
        // the second event was off on the device: its RX duration 0 is refused until one is given
        assertFalse(activity.writeButton.isEnabled());
        type(activity, R.id.collect_duration_2, "60");
        write(activity);
        DeviceConfig2 device = onDevice();
        assertEquals(12, device.getCollActs()[0].getMaxNumRecords());
        assertEquals(120, device.getCollActs()[0].getRxDuration());
        assertEquals(7, device.getCollActs()[1].getMaxNumRecords());
        assertEquals(60, device.getCollActs()[1].getRxDuration());
    }

    @Test
    public void anInvalidValueMarksItsTabAndBlocksWriting() {
        ConfigurationsActivity activity = open("encrypted.device", "Secret-7").get();
        type(activity, R.id.plmn_edit_text, "26x");
        assertFalse(activity.writeButton.isEnabled());
        assertNotNull(activity.tabLayout.getTabAt(0).getIcon());
        type(activity, R.id.plmn_edit_text, "26203");
        assertTrue(activity.writeButton.isEnabled());
        assertNull(activity.tabLayout.getTabAt(0).getIcon());
    }

    @Test
    public void writesTheRepeaterTabs() {
        ConfigurationsActivity activity = open("repeater.device", "Relay-42").get();
        assertFalse(activity.writeButton.isEnabled());
        byte[] read = StandIn.current().dataSet("Settings");
        activity.tabLayout.getTabAt(2).select();
        App.settle();
        ((NumberPicker) view(activity, R.id.tx_mode_value)).setValue(9);
        // the user turns the TX interval picker, then picks another security profile
        Spinner profile = view(activity, R.id.security_profiles_spinner);
        profile.setSelection((profile.getSelectedItemPosition() + 1) % profile.getCount());
        App.settle();
        write(activity);
        byte[] settings = StandIn.current().dataSet("Settings");
        DeviceRecord device = DeviceRecord.fromBuffer(ByteBuffer.wrap(Arrays.copyOfRange(settings, 19, 34)));
        assertEquals(9, device.getOmsConfig().getTxInterval());
        assertEquals(profile.getSelectedItem(), device.getOmsConfig().getSecurityProfile());
        // only the record's TX interval (byte 10) and security profile (11) were edited
        read[19 + 10] = settings[19 + 10];
        read[19 + 11] = settings[19 + 11];
        assertArrayEquals(read, settings);
    }

    @Test
    public void warnsOfAFalseDeviceTimeAfterWriting() {
        ConfigurationsActivity activity = open("clock-unset.device", "Secret-7").get();
        type(activity, R.id.tag_edit_text, "Pump station 1 west");
        write(activity);
        assertEquals("Pump station 1 west", onDevice().getDeviceTag());
        assertEquals(activity.getString(R.string.false_time_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clonesOneConfigurationToSeveralDevices() {
        ActivityController<ConfigurationsActivity> screen = open("encrypted.device", "Secret-7");
        ConfigurationsActivity activity = screen.get();
        activity.onOptionsItemSelected(activity.cloneItem);
        type(activity, R.id.tag_edit_text, "Clone field 4");
        write(activity);
        assertEquals("Clone field 4", onDevice().getDeviceTag());
        App.tap(screen, StandIn.tap("encrypted.device"));
        assertEquals("Clone field 4", onDevice().getDeviceTag());
    }

    @Test
    public void switchesExpertModeResetsAndReadsAgain() {
        ActivityController<ConfigurationsActivity> screen = open("encrypted.device", "Secret-7");
        ConfigurationsActivity activity = screen.get();
        byte[] factory = StandIn.current().dataSet("Settings");
        // the expert switch, set from the read configuration, shows or hides the RSSI rows of both collect events
        View rssi = (View) view(activity, R.id.min_rssi_limit).getParent();
        assertEquals(activity.expertSettingItem.isChecked() ? View.VISIBLE : View.GONE, rssi.getVisibility());
        activity.onOptionsItemSelected(activity.expertSettingItem);
        App.settle();
        int shown = activity.expertSettingItem.isChecked() ? View.VISIBLE : View.GONE;
        assertEquals(shown, rssi.getVisibility());
        assertEquals(shown, ((View) view(activity, R.id.min_rssi_limit_2).getParent()).getVisibility());
        type(activity, R.id.tag_edit_text, "To be reset");
        write(activity);
        assertEquals("To be reset", onDevice().getDeviceTag());
        shadowOf(activity).clickMenuItem(R.id.reset_config_checkbox);
        App.settle();
        assertArrayEquals(factory, StandIn.current().dataSet("Settings"));
        shadowOf(activity).clickMenuItem(R.id.readAgain);
        App.settle();
        assertEquals("Pump station 7 north", ((EditText) view(activity, R.id.tag_edit_text)).getText().toString());
    }
}

/*
 * Drives the app's NfcDevice against the encrypted StandIn device, with the Config shadows sending
 * Tag and MifareUltralight calls to StandIn. The calls run in the order the app needs: fromIntent,
 * loadDeviceInfo, connect, readState, authenticate, readConfig, writeConfig. The test then
 * compares the StandInDevice's "Settings" bytes from before and after the write.
 */
package device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import device.config.DeviceConfig2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import nfc.NfcCommandTag;
import nfc.TagListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIn;
import standin.StandInDevice;
import standin.StandInTagShadow;
import standin.StandInUltralightShadow;

/**
 * The app's own NfcDevice, made from the stand-in's tag intent, connects, authenticates and reads
 * and writes "Settings" of the encrypted stand-in device (stubs/device/encrypted.device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInTagShadow.class, StandInUltralightShadow.class})
public class StandInSettingsTest {

    // Progress callbacks from readConfig and writeConfig are ignored.
    private static final TagListener QUIET = new TagListener() {
        @Override public void onStatus(String status) { }
        @Override public void onRange(int start, int stop) { }
        @Override public void onMode(int mode) { }
    };

    @Test
    public void readsAndWritesSettingsThroughTheAppsOwnCode() throws Exception {
        Intent intent = StandIn.tap("encrypted.device");
        StandInDevice standIn = StandIn.current();
        // The bytes before any write serve as the baseline for the comparison at the end.
        byte[] start = standIn.dataSet("Settings");

        NfcDevice device = NfcDevice.fromIntent(intent);
        NfcDevice.loadDeviceInfo();
        device.connect();
        device.readState();
        assertTrue(device.isPasswordProtected());
        // A wrong password returns false rather than throwing, and the device still takes the next
        // attempt.
        assertFalse(device.authenticate("wrong-pw".getBytes(StandardCharsets.UTF_8)));
        // The correct password is stored in the static NfcCommandTag.rawData, and that same array
        // is passed to authenticate.
        NfcCommandTag.rawData = standIn.getPassword().getBytes(StandardCharsets.UTF_8);
        assertTrue(device.authenticate(NfcCommandTag.rawData));

        DeviceConfig2 config = (DeviceConfig2) device.readConfig(QUIET);
        assertEquals("Pump station 7 north", config.getDeviceTag());

        config.setDeviceTag("Pump station 8 south");
        assertTrue(device.writeConfig(config, QUIET));

        byte[] written = standIn.dataSet("Settings");
        // The device tag sits at offset 8; the new text is 20 bytes, the same length as the old,
        // so no trailing bytes are left over.
        assertEquals("Pump station 8 south",
                new String(written, 8, 20, StandardCharsets.UTF_8));
        byte[] expected = start.clone();
        System.arraycopy("Pump station 8 south".getBytes(StandardCharsets.UTF_8), 0, expected, 8, 20);
        // Only bytes 8 to 27 may differ, so the write carries every other setting back unchanged.
        assertArrayEquals(expected, written);
        // Shows that dataSet really returns changed contents after the write.
        assertFalse(Arrays.equals(start, written));
    }
}

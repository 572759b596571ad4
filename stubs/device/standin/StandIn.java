/*
 * Stand-in for the device (test and start use only, not app code): the entry point. It loads a
 * device file (a simulated radio device with its NFC tag), sets the phone's NFC adapter as the file
 * says, and hands out the tag the way Android does: an NDEF_DISCOVERED (or TAG_DISCOVERED) intent
 * with NfcAdapter.EXTRA_TAG. The tag technologies reach it through StandInTagShadow and
 * StandInUltralightShadow, which a test registers with @Config(shadows = ...).
 *
 *   Intent intent = StandIn.tap("stubs/device/encrypted.device");   // or StandIn.tap() with -Ddevice.file=...
 *   NfcDevice device = NfcDevice.fromIntent(intent);
 *   byte[] settings = StandIn.current().dataSet("Settings");          // the device's state, after the app's writes
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.StorageVolumeBuilder;

import static org.robolectric.Shadows.shadowOf;

public final class StandIn {

    /** System property naming the device file for tests and the start. */
    public static final String PROPERTY = "device.file";
    public static final String DEFAULT_FILE = "stubs/device/encrypted.device";

    private static final Map<String, StandInTag> TAGS = new ConcurrentHashMap<>();
    private static volatile StandInTag current;
    /** The application (one a test) whose phone NFC was last set up. */
    private static volatile Object phone;

    private StandIn() {
    }

    /** Loads the device file named by -Ddevice.file (default: the encrypted device) and taps it. */
    public static Intent tap() {
        return tap(System.getProperty(PROPERTY, DEFAULT_FILE));
    }

    /** Loads a device file (a path, or a name under stubs/device/) and taps it: a fresh device. */
    public static Intent tap(String deviceFile) {
        return tap(load(deviceFile));
    }

    /** Taps an already loaded device again; it keeps everything the app wrote to it. */
    public static Intent tap(StandInDevice device) {
        return tap(device, NfcAdapter.ACTION_NDEF_DISCOVERED);
    }

    /** As Android delivers it: action NDEF_DISCOVERED or TAG_DISCOVERED, EXTRA_TAG, EXTRA_ID, EXTRA_NDEF_MESSAGES. */
    public static Intent tap(StandInDevice device, String action) {
        StandInTag tag = TAGS.get(hex(DeviceFile.hex(device.getFile().get("uid", "04 53 AB 12 C2 6F 80"))));
        if (tag == null || tag.device != device) throw new IllegalArgumentException("device not loaded by StandIn.load");
        setUpNfc(device.getFile());
        tag.newSession();
        current = tag;
        return new Intent(action)
                .putExtra(NfcAdapter.EXTRA_TAG, createTag(tag.uid))
                .putExtra(NfcAdapter.EXTRA_ID, tag.uid.clone())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{StandInTag.ndefMessage(device.getFile())});
    }

    /** Reads a device file and makes its device and tag (replacing one with the same UID). */
    public static StandInDevice load(String deviceFile) {
        File file = new File(deviceFile);
        if (!file.exists()) file = new File("stubs/device", deviceFile);
        try {
            StandInDevice device = new StandInDevice(DeviceFile.read(file));
            StandInTag tag = new StandInTag(device);
            TAGS.put(hex(tag.uid), tag);
            return device;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device of the last tap. */
    public static StandInDevice current() {
        return current == null ? null : current.device;
    }

    /** The tag of the last tap (its memory). */
    public static StandInTag currentTag() {
        return current;
    }

    static StandInTag tagFor(Tag tag) {
        return tag == null ? null : TAGS.get(hex(tag.getId()));
    }

    /** NFC hardware present and enabled, unless the device file says nfc = off or nfc = absent. */
    public static void setUpNfc(DeviceFile file) {
        setUpNfc(file.get("nfc", "on"));
    }

    /**
     * The phone of a new test has NFC on (a device file tapped before the start may have said
     * otherwise) and its shared storage, the primary volume where the document picker starts.
     */
    public static void setUpPhone() {
        if (phone != RuntimeEnvironment.getApplication()) setUpNfc("on");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        if (storage.getStorageVolumes().isEmpty())
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                    "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    /** The phone's NFC: on, off or absent. */
    public static void setUpNfc(String nfc) {
        Context context = RuntimeEnvironment.getApplication();
        phone = context;
        boolean present = !nfc.equals("absent");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
        ShadowNfcAdapter.setNfcHardwareExists(present);
        if (present) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            if (adapter != null) ((ShadowNfcAdapter) Shadow.extract(adapter)).setEnabled(!nfc.equals("off"));
        }
    }

    /** A Tag as the NFC service reports it: NfcA and MIFARE Ultralight (Tag.createMockTag, hidden API). */
    static Tag createTag(byte[] uid) {
        try {
            int nfcA = android.nfc.tech.TagTechnology.class.getField("NFC_A").getInt(null);
            int ultralight = android.nfc.tech.TagTechnology.class.getField("MIFARE_ULTRALIGHT").getInt(null);
            Bundle nfcAExtras = new Bundle();
            nfcAExtras.putShort((String) NfcA.class.getField("EXTRA_SAK").get(null), (short) 0x00);
            nfcAExtras.putByteArray((String) NfcA.class.getField("EXTRA_ATQA").get(null), new byte[]{0x44, 0x00});
            Bundle ultralightExtras = new Bundle();
            ultralightExtras.putBoolean((String) MifareUltralight.class.getField("EXTRA_IS_UL_C").get(null), false);
            Method createMockTag = Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class);
            // The mock tag lists only NfcA and MIFARE Ultralight, with no Ndef technology, so
            // Ndef.get on it gives null. On Android, a tag delivered with NDEF_DISCOVERED also
            // lists Ndef in its tech list.
            return (Tag) createMockTag.invoke(null, uid.clone(), new int[]{nfcA, ultralight},
                    new Bundle[]{nfcAExtras, ultralightExtras}, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Tag.createMockTag not reachable", e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }
}

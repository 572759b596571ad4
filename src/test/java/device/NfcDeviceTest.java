/*
 * Tests NfcDevice.fromIntent, which turns a tapped tag's intent into a device object chosen by
 * article number or throws DeviceCapabilityException with a reason. The tagWith helpers write an
 * NDEF message as a TLV onto a freshly tapped "open.device" tag, starting at page 4 through
 * MifareUltralight. They return that tap's intent, so fromIntent reads what was just written.
 * refusal runs fromIntent and hands back the reason. The last test goes further, running
 * loadDeviceInfo, connect and sendEmpty on a device whose SRAM pass-through is off.
 */
package device;

import static org.junit.Assert.*;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import exceptions.DeviceCapabilityException;
import exceptions.DeviceCapabilityException.ErrorReason;
import exceptions.TagCommException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** Which device class a tag gives (article number, §3) and the NDEF checks that refuse a tag. */
@RunWith(RobolectricTestRunner.class)
public class NfcDeviceTest {

    /**
     * The first record must equal this URI exactly; a trailing slash or another scheme is refused.
     */
    private static final String URI = "https://www.vendor.example";

    /** The device record; the key named by omit is renamed, so the JSON lacks it. */
    private static NdefRecord info(String article, String omit) {
        // Single quotes keep the literal readable and become double quotes afterwards. Renaming
        // the quoted key to 'x' drops it; for example, omit "ID" turns 'ID':'00A1B2C3' into
        // "x":"00A1B2C3". With omit null the search string is 'null', which never occurs, so
        // nothing changes.
        String json = "{'FW':'3.10.2','AN':'" + article + "','ID':'00A1B2C3','IMEI':'356938035643809'}";
        return NdefRecord.createMime("application/json", json.replace("'" + omit + "'", "'x'").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the bytes from page 4 on to a freshly tapped tag, as a phone's NDEF write (WRITE A2) would. */
    private static Intent tagWith(byte[] tlv) throws Exception {
        Intent intent = StandIn.tap("open.device");
        MifareUltralight ultralight = MifareUltralight.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        ultralight.connect();
        // Rounds up to whole 4-byte pages and pads with zeros, e.g. a 5-byte TLV gives (5 + 3) / 4
        // * 4 = 8 bytes.
        byte[] padded = Arrays.copyOf(tlv, (tlv.length + 3) / 4 * 4);
        for (int page = 0; page < padded.length / 4; page++) {
            // On Ultralight tags user memory begins at page 4, after the UID, lock and capability
            // pages.
            ultralight.writePage(4 + page, Arrays.copyOfRange(padded, page * 4, page * 4 + 4));
        }
        ultralight.close();
        return intent;
    }

    private static Intent tagWith(NdefRecord... records) throws Exception {
        byte[] message = new NdefMessage(records).toByteArray();
        // NDEF TLV: a 1-byte length, or 0xFF and a 2-byte big-endian length from 255 bytes on
        byte[] head = message.length < 0xFF ? new byte[]{0x03, (byte) message.length}
                : new byte[]{0x03, (byte) 0xFF, (byte) (message.length >> 8), (byte) message.length};
        // One byte more than head and message for the terminator TLV 0xFE; a 20-byte message gives
        // 2 + 20 + 1 = 23 bytes.
        byte[] tlv = new byte[head.length + message.length + 1];
        System.arraycopy(head, 0, tlv, 0, head.length);
        System.arraycopy(message, 0, tlv, head.length, message.length);
        tlv[tlv.length - 1] = (byte) 0xFE;
        return tagWith(tlv);
    }

    private static ErrorReason refusal(Intent intent) throws Exception {
        try {
            NfcDevice.fromIntent(intent);
            fail("accepted");
            // Never reached, since fail throws; the compiler still needs a return here.
            return null;
        } catch (DeviceCapabilityException e) {
            return e.getReason();
        }
    }

    @Test
    public void articleNumberChoosesTheDeviceClass() throws Exception {
        // Both 0072 article numbers give BasicDevice, so the last group of the number does not
        // choose the class.
        Object[][] table = {{"A001-0069-001", LegacyDevice.class}, {"A001-0072-001", BasicDevice.class},
                {"A001-0072-003", BasicDevice.class}, {"A001-0117-001", PlusDevice.class},
                {"A001-0127-001", ExtendedRangeDevice.class}, {"A001-0061-001", RepeaterDevice.class}};
        for (Object[] row : table) {
            NfcDevice device = NfcDevice.fromIntent(tagWith(NdefRecord.createUri(URI), info((String) row[0], null)));
            assertEquals((String) row[0], row[1], device.getClass());
        }
        // An unknown article number in an otherwise valid tag gives NOT_SUPPORTED, not
        // NOT_WEP_DEVICE.
        assertEquals(ErrorReason.NOT_SUPPORTED, refusal(tagWith(NdefRecord.createUri(URI), info("A001-0999-001", null))));
    }

    @Test
    public void deviceRecordLongerThanOneTransceiveIsRead() throws Exception {
        // 400 characters push the message past 255 bytes, so the TLV uses the 0xFF three-byte
        // length form and the record is read in several transceives.
        String notes = "0123456789".repeat(40);
        NdefRecord record = NdefRecord.createMime("application/json", ("{\"FW\":\"3.10.2\",\"AN\":\"A001-0117-001\","
                + "\"ID\":\"00A1B2C3\",\"IMEI\":\"356938035643809\",\"PV\":\"" + notes + "\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(PlusDevice.class, NfcDevice.fromIntent(tagWith(NdefRecord.createUri(URI), record)).getClass());
        // deviceInfo is static and holds the JSON of the last tag parsed, so the long field must
        // come back whole.
        assertEquals(notes, NfcDevice.deviceInfo.getString("PV"));
    }

    @Test
    public void tagWithoutTheVendorUriOrADeviceKeyIsNoDevice() throws Exception {
        // Both variants fail the exact URI match.
        for (String uri : new String[]{URI + "/", "http://www.vendor.example"}) {
            assertEquals(uri, ErrorReason.NOT_WEP_DEVICE, refusal(tagWith(NdefRecord.createUri(uri), info("A001-0117-001", null))));
        }
        // Each of FW, AN and ID is removed in turn; any one missing makes the tag no device.
        for (String key : new String[]{"FW", "AN", "ID"}) {
            assertEquals(key, ErrorReason.NOT_WEP_DEVICE, refusal(tagWith(NdefRecord.createUri(URI), info("A001-0117-001", key))));
        }
    }

    @Test
    public void tagMustHoldExactlyTwoRecords() throws Exception {
        // One record and three records are both refused, even when the first two are valid.
        assertEquals(ErrorReason.NOT_WEP_DEVICE, refusal(tagWith(NdefRecord.createUri(URI))));
        assertEquals(ErrorReason.NOT_WEP_DEVICE, refusal(tagWith(NdefRecord.createUri(URI), info("A001-0117-001", null),
                NdefRecord.createUri(URI))));
    }

    @Test
    public void notAnNdefTlvOrNotAnNfcIntentIsRefused() throws Exception {
        // a lock control TLV before the NDEF one
        assertEquals(ErrorReason.FALSE_TLV, refusal(tagWith(new byte[]{0x01, 0x03, (byte) 0xA0, 0x10, 0x44})));
        // an NDEF TLV whose message is no NDEF message
        assertEquals(ErrorReason.BAD_NDEF_FORMAT, refusal(tagWith(new byte[]{0x03, 0x04, 0x00, 0x01, 0x02, 0x03, (byte) 0xFE})));
        // A VIEW intent carrying a real tag, and an NDEF_DISCOVERED intent without one, are both
        // refused, so both the action and the tag are required.
        Intent tapped = StandIn.tap("open.device");
        assertEquals(ErrorReason.NOT_NFC_INTENT, refusal(new Intent(Intent.ACTION_VIEW).putExtras(tapped)));
        assertEquals(ErrorReason.NOT_NFC_INTENT, refusal(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)));
    }

    @Test
    public void deviceWithItsMailboxOffGivesDeactivatedSram() throws Exception {
        NfcDevice device = NfcDevice.fromIntent(StandIn.tap("sram-off.device"));
        // Device info is loaded before connect, the same order as in StandInSettingsTest.
        NfcDevice.loadDeviceInfo();
        device.connect();
        try {
            // The empty command must fail with the DEACTIVATED_SRAM type rather than another
            // communication error.
            device.sendEmpty();
            fail();
        } catch (TagCommException e) {
            assertEquals(TagCommException.CommErrorType.DEACTIVATED_SRAM, e.getType());
        }
    }
}

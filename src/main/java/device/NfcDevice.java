/*
 * Turns an NFC discovery intent into the matching device subclass and keeps the tag's identity in
 * static fields. fromIntent requires exactly two NDEF records: a fixed website URI first and a
 * JSON device record second. It parses the JSON into the inherited static deviceInfo and picks a
 * subclass by article number. loadDeviceInfo later copies firmware version, article number and ID
 * into this class's statics, which EncryptedDevice reads to choose encryption, and resetStatics
 * clears them.
 */
package device;

import android.content.Intent;
import android.nfc.NdefRecord;
import android.util.Log;

import app.input.TokenCodec;

import de.veldadex.nfcconfigurator.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import nfc.NfcCommandTag;
import nfc.TagListener;

import org.json.JSONException;
import org.json.JSONObject;

import model.ConfigData;
import model.StatusRecord;

import exceptions.DeviceCapabilityException;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

public abstract class NfcDevice extends NfcCommandTag implements DeviceSpec {

    public static String articleNumber; // article number
    public static String deviceId;      // device id
    public static TokenCodec firmwareVersion; // firmware version

    /** How to Access individual Infodata of Device */
    public enum InfoField {
        FIRMWARE_VERSION("FW", R.string.firmware_version),
        ARTICLE_NUMBER("AN", R.string.article_number),
        PROTOCOL_VERSION("PV", R.string.protocol_version),
        ID("ID", R.string.id),
        IMEI("IMEI", R.string.imei);

        private final String code;
        private final int labelRes;

        InfoField(String code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        /**
         * Linear search over the five codes; an unknown or null code returns null, since
         * Objects.equals never matches null against the non-null codes.
         */
        public static InfoField fromCode(String code) {
            for (InfoField s : InfoField.values()) {
                if (Objects.equals(code, s.code))
                    return s;
            }
            return null;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public String getCode() {
            return this.code;
        }
    }

    /**
     * When replaceMissing is true, an implementation may substitute other data for a failed
     * status read. EncryptedDevice falls back to EEPROM.
     */
    public abstract StatusRecord readStatus(boolean replaceMissing, TagListener listener) throws IOException, TagCommException, NfcTimeoutException;

    // Probe the device with an empty command
    public abstract boolean probeAccess() throws IOException, TagCommException, NfcTimeoutException;

    // Generic read settings
    public abstract ConfigData readConfig(TagListener listener) throws IOException, TagCommException, NfcTimeoutException;

    public abstract boolean writeConfig(ConfigData data, TagListener listener) throws IOException, TagCommException, NfcTimeoutException;

    private boolean passwordProtected; // result of the last readState

    // Probes the device once; isPasswordProtected reports the result
    public void readState() throws IOException, TagCommException, NfcTimeoutException {
        passwordProtected = probeAccess();
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    /**
     * Both limits reuse getMaxDataLength, for example 100 for the inherited EncryptedDevice value
     * and 250 for the variants that override it.
     */
    public int getWhitelistCapacity() {
        return getMaxDataLength();
    }

    public int getMaxTelegramCount() {
        return getMaxDataLength();
    }

    public NfcDevice(Intent intent) throws DeviceCapabilityException {
        super(intent);
    }

    /**
     * Compares only device names, which the subclasses set to the article number, so two units of
     * the same article compare equal; previous must be non-null.
     */
    public boolean isSameDevice(NfcDevice previous) {
        return Objects.equals(previous.getDeviceName(), this.getDeviceName());
    }


    public static NfcDevice fromIntent(Intent intent) throws IOException, DeviceCapabilityException {
        readNdefFromIntent(intent);
        // notDeviceRecord is true when record 1 fails the device-record check, which rejects the
        // tag. The record count is checked first, so a one-record tag is rejected too.
        boolean notDeviceRecord = ndefRecords.length != 2 || isNotDeviceRecord(ndefRecords[1]);
        // Both records must pass, record 0 the website check and record 1 the device check; any
        // failure gives NOT_WEP_DEVICE.
        if (notDeviceRecord || isNotWebsiteRecord(ndefRecords[0])) {
            throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.NOT_WEP_DEVICE);
        }
        String articleNumber = null;
        String imeiNumber = null;
        try {
            // deviceInfo is replaced for every accepted tag, while this class's static fields
            // change only in loadDeviceInfo.
            deviceInfo = parsePayload(ndefRecords[1]);
        } catch (JSONException e) {
            throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.DAMAGED_NDEF);
        }
        try {
            // If the article key is missing, articleNumber stays null, no variant matches and
            // NOT_SUPPORTED is thrown. If only the IMEI is missing, imeiNumber stays null and the
            // article is kept.
            articleNumber = String.valueOf(deviceInfo.get(InfoField.ARTICLE_NUMBER.getCode()));
            imeiNumber = String.valueOf(deviceInfo.get(InfoField.IMEI.getCode()));
        } catch (JSONException ignored) {
        }
        // The first match wins, in the order Legacy, Basic, Plus, ExtendedRange, Repeater.
        // RepeaterDevice is built without the IMEI because it is not an EncryptedDevice.
        if (LegacyDevice.isSupportedArticle(articleNumber)) {
            return new LegacyDevice(intent, articleNumber, imeiNumber);
        }
        if (BasicDevice.isSupportedArticle(articleNumber)) {
            return new BasicDevice(intent, articleNumber, imeiNumber);
        }
        if (PlusDevice.isSupportedArticle(articleNumber)) {
            return new PlusDevice(intent, articleNumber, imeiNumber);
        }
        if (ExtendedRangeDevice.isSupportedArticle(articleNumber)) {
            return new ExtendedRangeDevice(intent, articleNumber, imeiNumber);
        }
        if (RepeaterDevice.isSupportedArticle(articleNumber)) {
            return new RepeaterDevice(intent, articleNumber);
        }
        throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.NOT_SUPPORTED);
    }

    private static JSONObject parsePayload(NdefRecord ndefRecord) throws JSONException {
        String json_data = new String(ndefRecord.getPayload(), StandardCharsets.UTF_8);
        return new JSONObject(json_data);
    }

    /**
     * Returns true (reject) unless the record is a MIME record with a type and a JSON payload
     * holding the firmware-version, article-number and ID labels; the IMEI is not required here.
     */
    private static boolean isNotDeviceRecord(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_MIME_MEDIA)
            return true;
        if (ndefRecord.toMimeType() == null)
            return true;

        try {
            JSONObject data_table = parsePayload(ndefRecord);
            return !data_table.has(DeviceInfoField.FIRMWARE_VERSION.getLabel()) ||
                    !data_table.has(DeviceInfoField.ARTICLE_NUMBER.getLabel()) ||
                    !(data_table.has(DeviceInfoField.ID.getLabel()));
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Returns true (reject) unless the record is a well-known URI record whose URI string equals
     * the fixed site exactly; any difference, such as a trailing slash, rejects it.
     */
    private static boolean isNotWebsiteRecord(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN)
            return true;
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI))
            return true;
        if (ndefRecord.toUri() == null)
            return true;
        return !"https://www.vendor.example".equals(ndefRecord.toUri().toString());
    }

    public static void loadDeviceInfo() {
        // parse tag definition and populate firmware version, article number and id
        try {
            // Assignments run in order, so a missing key stops the rest: a missing ID updates
            // firmware version and article number but leaves deviceId at its previous value.
            firmwareVersion = new TokenCodec(String.valueOf(deviceInfo.get(InfoField.FIRMWARE_VERSION.code)));
            articleNumber = String.valueOf(deviceInfo.get(InfoField.ARTICLE_NUMBER.code));
            deviceId = String.valueOf(deviceInfo.get(InfoField.ID.code));
        } catch (JSONException ignored) {
        }
        Log.i("VendorNfcTag", "new Device :" + deviceInfo.toString());
    }

    public static void resetStatics() {
        // Clears the parent's statics first, then this class's three fields; usesEncryption cannot
        // run again until loadDeviceInfo is called.
        NfcCommandTag.resetStatics();
        articleNumber = null;
        deviceId = null;
        firmwareVersion = null;
    }

}

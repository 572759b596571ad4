/*
 * Implements the protocol shared by the credential-slot variants. readGeneric and writeGeneric use
 * encrypted commands when the static firmware version is at least 3.10.0, and plain ones
 * otherwise. The encrypted path derives a fresh key per call from rawData and the IMEI, and wraps
 * the data set label and payload in SecurePayload packets. Status and settings reads also fetch
 * the device clock to store a time offset.
 */
package device;

import android.content.Intent;

import app.input.TokenCodec;

import de.veldadex.nfcconfigurator.R;

import device.config.ActivityRecord;
import device.config.DeviceConfig2;
import device.config.DeviceStatus;
import device.config.TagList;
import device.protocol.Command;
import device.protocol.FrameType;
import device.protocol.SecurePayload;

import java.io.IOException;
import java.nio.ByteBuffer;

import nfc.TagListener;

import model.ConfigData;
import model.StatusRecord;

import util.ByteCodec;

import exceptions.DeviceCapabilityException;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

/**
 * abstract device; generic reads and writes are encrypted for firmwareVersion >= 3.10.0
 */
public abstract class EncryptedDevice extends NfcDevice {
    /**
     * Threshold for usesEncryption; firmware below this version uses the plain generic commands.
     */
    private final TokenCodec minFirmware = new TokenCodec("3.10.0");
    private final String imei; // key material for the session key

    EncryptedDevice(Intent intent, String imei) throws DeviceCapabilityException {
        super(intent);
        this.imei = imei;
    }

    private byte[] decryptPayload(byte[] hmacKey, byte[] payload) {
        SecurePayload securePayload = new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, hmacKey, payload);
        securePayload.decryptIfNeeded();
        return securePayload.getResult();
    }

    /**
     * Builds a SecurePayload packet. With encrypt true it returns the whole packet, header
     * included; with false it drops the first getHeaderSize bytes so only the body remains.
     */
    private byte[] cryptBlock(byte[] hmacKey, byte[] payload, Boolean encrypt) {
        SecurePayload securePayload = new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, hmacKey, payload);
        securePayload.buildPacket();
        byte[] result;
        if (encrypt) {
            result = securePayload.getResult();
        } else {
            int totalBytes = securePayload.getResult().length - SecurePayload.getHeaderSize();
            result = new byte[totalBytes];
            System.arraycopy(securePayload.getResult(), SecurePayload.getHeaderSize(), result, 0, totalBytes);
        }
        return result;
    }

    private byte[] readEncrypted(final DataSetType dataSet, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        // The key is recomputed on every call from rawData and the IMEI bytes, and the same key
        // then decrypts the reply.
        byte[] hmacKey = SecurePayload.hmacSha256(rawData, imei.getBytes(), 16);
        byte[] ans = sendCommand(Command.read_generic_encrypted, cryptBlock(hmacKey, dataSet.getLabel().getBytes(), Boolean.TRUE), null, listener);
        return decryptPayload(hmacKey, ans);
    }

    private byte[] writeEncrypted(DataSetType dataSet, byte[] data, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        byte[] hmacKey = SecurePayload.hmacSha256(rawData, imei.getBytes(), 16);
        return sendCommand(Command.write_generic_encrypted,
                cryptBlock(hmacKey, dataSet.getLabel().getBytes(), Boolean.TRUE),
                cryptBlock(hmacKey, data, Boolean.FALSE),
                listener);
    }

    @Override
    protected byte[] readGeneric(final DataSetType dataSet, final TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        if (usesEncryption()) {
            return readEncrypted(dataSet, listener);
        } else {
            return sendCommand(Command.read_generic, dataSet.getLabel().getBytes(), null, listener);
        }
    }

    @Override
    protected byte[] writeGeneric(final DataSetType dataSet, final byte[] data, final TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        if (usesEncryption()) {
            return writeEncrypted(dataSet, data, listener);
        } else {
            return sendCommand(Command.write_generic, dataSet.getLabel().getBytes(), data, listener);
        }
    }

    @Override
    public int getNameResId() {
        return R.string.swan_name;
    }

    @Override
    public int getMaxDataLength() {
        return 100;
    }

    @Override
    public StatusRecord readStatus(boolean replaceMissing, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        // Either path fills readback and deviceMillis. Only the fallback calls listener.onMode, so
        // a null listener works only while the direct read succeeds.
        long deviceMillis;
        byte[] readback;
        try {
            readback = readGeneric(DataSetType.DEVICE_STATUS, listener);
            deviceMillis = ByteCodec.bytesToLong(readUnixTime()) * 1000L;
        } catch (TagCommException e) {
            // Only TagCommException triggers the fallback; IOException and timeouts propagate.
            // Without replaceMissing the error is rethrown.
            if (!replaceMissing)
                throw e;
            // fall back to EEPROM if unsupported or failed
            listener.onMode(R.string.read_eeprom);
            readback = readAllPages(0x0000, 0x73);
            // The EEPROM path has no device clock, so deviceMillis is 0 and the stored offset
            // becomes the whole current time.
            deviceMillis = 0L;
        }

        // A null or one-byte reply carries no status record, so null is returned without parsing.
        if (readback == null || readback.length == 1)
            return null;
        DeviceStatus decoded = DeviceStatus.fromBuffer(ByteBuffer.wrap(readback));
        // deviceMillis reads the clock reply as seconds and scales it to milliseconds. The offset
        // is phone time minus device time: a device at 1,000 s (1,000,000 ms) and a phone at
        // 5,000,000 ms store 4,000,000.
        decoded.setOffsetMillis(System.currentTimeMillis() - deviceMillis);
        return decoded;
    }

    @Override
    public boolean probeAccess() throws IOException, TagCommException, NfcTimeoutException {
        byte[] response = sendCommand(Command.empty, null, null, null);
        // True means the empty command was refused with permission_denied; readState stores this
        // as the password-protected flag.
        return FrameType.fromCode(response[0]) == FrameType.permission_denied;
    }

    @Override
    public ConfigData readConfig(TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        listener.onMode(R.string.reading_config);
        DeviceConfig2 configData;
        long deviceMillis;

        byte[] reply = readGeneric(DataSetType.SETTINGS, listener);
        // The clock is read before the null check, so a null settings reply still costs one
        // getUnixTime command.
        deviceMillis = ByteCodec.bytesToLong(readUnixTime()) * 1000L;

        if (reply == null)
            return null;

        configData = DeviceConfig2.parse(ByteBuffer.wrap(reply));
        // Same rule as readStatus: current time minus device seconds × 1000 is passed to
        // setUnixtime.
        configData.getTimeSettings().setUnixtime(System.currentTimeMillis() - deviceMillis);

        // Credentials are fetched only on encrypting firmware; on older firmware the connection
        // stays as DeviceConfig2.parse left it.
        if (usesEncryption()) {
            configData.setConnection(readCredentials(listener));
        }
        return configData;
    }

    @Override
    public boolean writeConfig(ConfigData data, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        ByteBuffer buffer = data.toBuffer();
        // Copies the bytes from the buffer's position to its limit; get advances the buffer.
        final byte[] output = new byte[buffer.remaining()];

        buffer.get(output);
        // Success means only that the first reply byte maps to ack; any other frame type returns
        // false.
        return FrameType.fromCode(writeGeneric(DataSetType.SETTINGS, output, listener)[0]) == FrameType.ack;
    }

    public boolean abort() throws IOException, TagCommException, NfcTimeoutException {
        byte[] response = sendCommand(Command.abort, null, null, null);
        return FrameType.fromCode(response[0]) == FrameType.ack;
    }

    public boolean enterShippingMode() throws IOException, TagCommException, NfcTimeoutException {
        byte[] response = sendCommand(Command.shipping_mode, null, null, null);

        return FrameType.fromCode(response[0]) == FrameType.ack;
    }

    public TagList readCredentials(TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        listener.onMode(R.string.reading_cred);

        byte[] credentials = readGeneric(DataSetType.CREDENTIALS, listener);
        if (credentials == null)
            return null;
        return TagList.parse(ByteBuffer.wrap(credentials));
    }

    public boolean writeCredentials(TagList tagList, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        listener.onMode(R.string.write_cred);

        ByteBuffer output = tagList.toBuffer();
        final byte[] serial = new byte[output.remaining()];

        output.get(serial);
        // The serialized list is sent as the CREDENTIALS data set; success needs the first reply
        // byte to map to ack.
        FrameType responseCode = FrameType.fromCode(writeGeneric(DataSetType.CREDENTIALS, serial, listener)[0]);
        return responseCode == FrameType.ack;
    }

    /**
     * Compares TokenCodec.packToInt values, so an equal version counts as encrypting.
     * firmwareVersion is static and stays null until loadDeviceInfo runs, and is null again after
     * resetStatics; in that state this call throws NullPointerException.
     */
    public boolean usesEncryption() {
        return NfcDevice.firmwareVersion.packToInt() >= minFirmware.packToInt();
    }

    public ActivityRecord readStatusRecord() throws IOException {
        // Reads ActivityRecord.RECORD_SIZE raw bytes at offset 208 through readBytesAt, outside
        // the generic command path and its encryption; a null read gives null.
        byte[] statusBlock = readBytesAt(208, ActivityRecord.RECORD_SIZE);
        if (statusBlock != null)
            return ActivityRecord.fromBytes(statusBlock);
        else return null;
    }

    byte[] readUnixTime() throws IOException, TagCommException, NfcTimeoutException {
        return sendCommand(Command.getUnixTime, null, null, null);
    }

    public FrameType setUnixTime(final long unix_seconds) throws IOException, TagCommException, NfcTimeoutException {
        final byte[] time_bytes = ByteCodec.longToBytes(unix_seconds, 4);
        byte response[] = sendCommand(Command.setUnixTime, time_bytes, null, null);
        return FrameType.fromCode(response[0]);
    }

    public FrameType setupMode(final byte[] secret) throws IOException, TagCommException, NfcTimeoutException {
        byte response[] = sendCommand(Command.setup_mode, secret, null, null);
        return FrameType.fromCode(response[0]);
    }

}

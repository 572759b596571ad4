/*
 * Describes the repeater variant. It extends NfcDevice directly, so it uses the inherited generic
 * reads and writes with no encrypted path. It reports one slot and a 20-byte limit, maps status
 * and settings to app.oms records and can clear a data set with delayed confirmation.
 */
package device;

import android.content.Intent;

import app.oms.DeviceRecord;

import de.veldadex.nfcconfigurator.R;

import device.protocol.Command;
import device.protocol.FrameType;
import device.protocol.UpdateStatus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import nfc.TagStatus;
import nfc.TagListener;

import model.ConfigData;
import model.StatusRecord;

import exceptions.DeviceCapabilityException;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

/**
 * Repeater: no credential access
 */
public final class RepeaterDevice extends NfcDevice {
    public static final String[] supportedArticles = {"A001-0061-001"};
    private final String article; // article number

    RepeaterDevice(Intent intent, String articleNumber) throws DeviceCapabilityException {
        super(intent);
        article = articleNumber;
    }

    public static boolean isSupportedArticle(final String articleNumber) {
        for (final String s : supportedArticles) {
            if (s.equals(articleNumber)) return true;
        }
        return false;
    }

    @Override
    public String getDeviceName() {
        return article;
    }

    @Override
    public int getNameResId() {
        return R.string.repeater_name;
    }

    @Override
    public int getMaxDataLength() {
        return 20;
    }

    @Override
    public int getSlotCount() {
        return 1;
    }

    @Override
    public boolean probeAccess() throws IOException, TagCommException, NfcTimeoutException {
        // The reply is ignored: unless sendCommand throws, the result is true, so readState always
        // marks a repeater as password-protected.
        sendCommand(Command.empty, null, null, null);
        return true;
    }

    @Override
    public StatusRecord readStatus(final boolean replaceMissing, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        byte[] bytes = readGeneric(DataSetType.DEVICE_STATUS, listener);
        // A one-byte reply means no status record and gives null.
        if (bytes.length == 1)
            return null;
        return app.oms.StatusRecord.fromBuffer(ByteBuffer.wrap(bytes));
    }

    @Override
    public ConfigData readConfig(TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        byte[] settings = readGeneric(DataSetType.SETTINGS, null); // settings start at byte 19
        if (settings == null)
            return null;
        // Keeps only the device-info and OMS parts, which begin at byte 19. With parts of 10 and
        // 20 bytes, bytes 19 to 48 are used. copyOfRange pads with zeros if the reply is shorter
        // than the end index.
        return DeviceRecord.fromBuffer(ByteBuffer.wrap(Arrays.copyOfRange(settings, 19, 19 + DeviceRecord.RecordPart.deviceInfo.getLength() + DeviceRecord.RecordPart.omsConfig.getLength())));
    }

    @Override
    public boolean writeConfig(ConfigData data, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
        ByteBuffer buffer = data.toBuffer();
        final byte[] deviceInfo = new byte[DeviceRecord.RecordPart.deviceInfo.getLength()];
        final byte[] oms = new byte[DeviceRecord.RecordPart.omsConfig.getLength()];

        // The device-info part is read only to advance the buffer, and just the OMS part is
        // written. The buffer must hold both parts or get throws BufferUnderflowException.
        buffer.get(deviceInfo).get(oms);
        return FrameType.fromCode(writeGeneric(DataSetType.SETTINGS, oms, null)[0]) == FrameType.ack;
    }

    @Override
    public boolean clearSetting(final DataSetType setting) throws IOException, TagCommException, NfcTimeoutException {
        final byte[] response = sendCommand(Command.clear_generic, setting.getLabel().getBytes(), null, null);

        // ack_delayed_result waits up to 20000 ms for the tag to accept writes. It then succeeds
        // only if the tag status is CLEARED and closeSession succeeds. A plain ack succeeds at
        // once; anything else fails.
        switch (FrameType.fromCode(response[0])) {
            case ack_delayed_result:
                waitTag(TagStatus.NfcState.NFC_CAN_WRITE, 20000L);
                if (UpdateStatus.CLEARED != getTagStatus())
                    return false;
                return closeSession();
            case ack:
                return true;
            default:
                return false;
        }
    }

}

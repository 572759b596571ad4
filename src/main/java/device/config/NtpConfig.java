/*
 * Holds a device's server, port, time-zone and sync settings and converts them to and from a fixed
 * 88-byte record. The private SettingField enum sets the order and byte width of each record
 * field. fromBuffer and toBuffer both walk it in declaration order, so reader and writer share one
 * layout. Padding and reserved bytes are kept as raw bytes rather than decoded. Static validators
 * check text values for byte, port and server formats and a time-zone range, and TimezoneOffset
 * supplies labels and hour offsets for picking a zone.
 */
package device.config;

import android.content.res.Resources;

import function.ByteDecoder;
import resources.SelfTestMessages;
import util.ByteCodec;
import util.StringValidators;

import java.io.Serializable;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public class NtpConfig implements Serializable {

    /**
     * Declaration order is the byte order of the record, so reordering or resizing a constant
     * changes the layout used by both fromBuffer and toBuffer. A null decoder marks bytes that are
     * kept raw.
     */
    private enum SettingField {
        ntpServer(64, ByteCodec::bytesToString),
        ntpPort(2, ByteCodec::bytesToInt),
        timezone(2, ByteCodec::bytesToSignedInt),
        enablCnTimeSync(1, ByteCodec::bytesToBoolean),
        enableDaylightSaving(1, ByteCodec::bytesToBoolean),
        ntpAutoSync(1, ByteCodec::bytesToInt),
        padding(1, null),
        reservedBytes(16, null);

        private final int size;
        private final ByteDecoder<byte[], Serializable> decoder;

        SettingField(int size, ByteDecoder<byte[], Serializable> decoder) {
            this.size = size;
            this.decoder = decoder;
        }

        /**
         * Sums every width: 64+2+2+1+1+1+1+16 = 88 bytes.
         */
        public static int totalSize() {
            int total = 0;
            for (SettingField field : SettingField.values()) {
                total += field.getSize();
            }
            return total;
        }

        public int getSize() {
            return size;
        }
    }

    /**
     * Constants run from -12 to +12 hours in ascending order, one per whole hour.
     */
    public enum TimezoneOffset {
        UTC_12(SelfTestMessages.utc_minus_12, -12),
        UTC_11(SelfTestMessages.utc_minus_11, -11),
        UTC_10(SelfTestMessages.utc_minus_10, -10),
        UTC_9(SelfTestMessages.utc_minus_9, -9),
        UTC_8(SelfTestMessages.utc_minus_8, -8),
        UTC_7(SelfTestMessages.utc_minus_7, -7),
        UTC_6(SelfTestMessages.utc_minus_6, -6),
        UTC_5(SelfTestMessages.utc_minus_5, -5),
        UTC_4(SelfTestMessages.utc_minus_4, -4),
        UTC_3(SelfTestMessages.utc_minus_3, -3),
        UTC_2(SelfTestMessages.utc_minus_2, -2),
        UTC_1(SelfTestMessages.utc_minus_1, -1),
        UTC0(SelfTestMessages.utc_0, 0),
        UTC1(SelfTestMessages.utc_plus_1, 1),
        UTC2(SelfTestMessages.utc_plus_2, 2),
        UTC3(SelfTestMessages.utc_plus_3, 3),
        UTC4(SelfTestMessages.utc_plus_4, 4),
        UTC5(SelfTestMessages.utc_plus_5, 5),
        UTC6(SelfTestMessages.utc_plus_6, 6),
        UTC7(SelfTestMessages.utc_plus_7, 7),
        UTC8(SelfTestMessages.utc_plus_8, 8),
        UTC9(SelfTestMessages.utc_plus_9, 9),
        UTC10(SelfTestMessages.utc_plus_10, 10),
        UTC11(SelfTestMessages.utc_plus_11, 11),
        UTC12(SelfTestMessages.utc_plus_12, 12);

        final int nameResId;
        final int offset;

        TimezoneOffset(int nameResId, int offset) {
            this.nameResId = nameResId;
            this.offset = offset;
        }

        /**
         * Index i of the result is the label of values()[i], so a position in a list of these
         * labels maps back to a constant by the same index.
         */
        public static String[] getDisplayNames(Resources resources) {
            String[] offsets = new String[TimezoneOffset.values().length];
            for (int i = 0; i < TimezoneOffset.values().length; i++) {
                offsets[i] = resources.getString(TimezoneOffset.values()[i].getNameResId());
            }
            return offsets;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getOffset() {
            return offset;
        }
    }

    /**
     * Fixed record length of 88 bytes, used to allocate the buffer in toBuffer.
     */
    public static final int size = SettingField.totalSize();
    private URI ntpServer = URI.create("");
    private int ntpPort = 1;
    private int ntpAutoSync = 0;
    /**
     * A new instance starts with timezone 4, while fromBuffer falls back to 0 when no value
     * decodes.
     */
    private int timezone = 4;
    private boolean enableCnTimeSync = false;
    private boolean enableDaylightSaving = false;
    /**
     * Sized from the layout so that toBuffer writes exactly the field width for an instance that
     * never went through fromBuffer.
     */
    private byte[] padding = new byte[SettingField.padding.size];
    private byte[] reservedBytes = new byte[SettingField.reservedBytes.size];
    /**
     * Set only through setUnixtime and returned by both getTimestamp and getOffsetMillis. It is
     * not part of the record, equals or hashCode.
     */
    private long timestamp;

    public NtpConfig() {
    }

    public static NtpConfig fromBytes(byte[] bytes) {
        return fromBuffer(ByteBuffer.wrap(bytes));
    }

    /**
     * Returns null for a null buffer. Reading starts at the buffer's current position and advances
     * it by 88 bytes. If fewer bytes remain, ByteBuffer.get throws BufferUnderflowException
     * partway through the loop.
     */
    public static NtpConfig fromBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        NtpConfig config = new NtpConfig();

        for (SettingField field : SettingField.values()) {
            byte[] payload = new byte[field.getSize()];

            buffer.get(payload);

            Serializable data = null;

            // Padding and reservedBytes have no decoder, so data stays null for them and their raw
            // payload is stored instead.
            if (field.decoder != null) {
                data = field.decoder.decode(payload);
            }

            switch (field) {
                case ntpServer:
                    // A null decode result falls back to the default shown in each case. A server
                    // string that URI.create rejects throws IllegalArgumentException.
                    config.setNtpServer(data != null ? URI.create((String) data) : URI.create(""));
                    break;
                case ntpPort:
                    config.setNtpPort(data != null ? (int) data : 1);
                    break;
                case timezone:
                    config.setTimezone(data != null ? (int) data : 0);
                    break;
                case enableDaylightSaving:
                    config.setDaylightSaving(data != null ? (boolean) data : false);
                    break;
                case enablCnTimeSync:
                    config.setCnTimeSync(data != null ? (boolean) data : false);
                    break;
                case ntpAutoSync:
                    config.setNtpAutoSync(data != null ? (int) data : 0);
                    break;
                case padding:
                    // The freshly allocated payload array is kept, so it has exactly the width
                    // that toBuffer later writes.
                    config.setPadding(payload);
                    break;
                case reservedBytes:
                    config.setReservedBytes(payload);
                    break;
            }
        }

        return config;
    }

    private byte[] getPadding() {
        return padding;
    }

    private byte[] getReservedBytes() {
        return reservedBytes;
    }

    private void setPadding(byte[] padding) {
        this.padding = padding;
    }

    private void setReservedBytes(byte[] reservedBytes) {
        this.reservedBytes = reservedBytes;
    }

    /**
     * Accepts decimal text from 0 to 255 inclusive. Null, empty or non-numeric text makes parseInt
     * throw, which leaves the result false.
     */
    public static boolean isValidByte(String value) {
        boolean valid = false;

        try {
            int number = Integer.parseInt(value);

            if (number >= 0 && number <= 255) {
                valid = true;
            }
        } catch (NumberFormatException e) {
        }

        return valid;
    }

    /**
     * Same parsing as isValidByte, but accepts 1 to 65535, so "0" is rejected.
     */
    public static boolean isValidPort(String value) {
        boolean valid = false;
        try {
            int number = Integer.parseInt(value);

            if (number > 0 && number <= 65535) {
                valid = true;
            }
        } catch (NumberFormatException e) {
        }
        return valid;
    }

    public static boolean isValidServer(String value) {
        // Empty text is accepted. Null does not equal "" and goes on to the IP and host checks.
        if (Objects.equals(value, "")) {
            return true;
        }
        return StringValidators.isValidIp(value) || StringValidators.isValidHost(value);
    }

    public static boolean isValidTimezone(int timezone) {
        // Inclusive bounds: -180 and 210 both pass, -181 does not.
        return timezone >= -180 && timezone <= 210;
    }

    public int getNtpAutoSync() {
        return ntpAutoSync;
    }

    public int getNtpPort() {
        return ntpPort;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NtpConfig)) {
            return false;
        }
        NtpConfig config = (NtpConfig) object;
        // Compares every field except timestamp, so two configs with different timestamps can
        // still be equal. hashCode leaves timestamp out as well to stay consistent with this.
        return Objects.equals(config.getNtpServer(), ntpServer) &&
                config.getNtpPort() == ntpPort &&
                config.getTimezone() == timezone &&
                config.getNtpAutoSync() == ntpAutoSync &&
                config.isCnTimeSync() == enableCnTimeSync &&
                config.isDaylightSaving() == enableDaylightSaving &&
                Arrays.equals(config.getPadding(), this.getPadding()) &&
                Arrays.equals(config.getReservedBytes(), this.getReservedBytes());
    }

    public URI getNtpServer() {
        return ntpServer;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + Objects.hashCode(getNtpServer());
        hash = hash * 31 + getNtpPort();
        hash = hash * 31 + getNtpAutoSync();
        hash = hash * 31 + getTimezone();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        hash = hash * 31 + (isCnTimeSync() ? 1231 : 1237);
        hash = hash * 31 + (isDaylightSaving() ? 1231 : 1237);
        hash = hash * 31 + Arrays.hashCode(getPadding());
        hash = hash * 31 + Arrays.hashCode(getReservedBytes());
        return hash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The phone clock minus the device clock in milliseconds, as stored by the settings read.
     */
    public long getOffsetMillis() {
        return timestamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public boolean isCnTimeSync() {
        return enableCnTimeSync;
    }

    public boolean isDaylightSaving() {
        return enableDaylightSaving;
    }

    public void setCnTimeSync(boolean timeSync) {
        enableCnTimeSync = timeSync;
    }

    /**
     * Writes the fields in the same order fromBuffer reads them, filling the 88-byte buffer from
     * position 0.
     */
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(size);

        for (SettingField field : SettingField.values()) {
            switch (field) {
                case ntpServer:
                    if (this.getNtpServer() != null) {
                        buffer.put(Arrays.copyOf(this.getNtpServer().toString().getBytes(), field.getSize()));
                    } else {
                        buffer.put(new byte[field.getSize()]);
                    }
                    break;
                case ntpPort:
                    // The encoded int is cut or zero-extended to the 2-byte field width.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(this.getNtpPort()), field.getSize()));
                    break;
                case timezone:
                    buffer.put(Arrays.copyOf(ByteCodec.intToSizedBytes(this.getTimezone(), field.getSize()),
                            field.getSize()));
                    break;
                case enablCnTimeSync:
                    if (this.isCnTimeSync()) {
                        // Booleans take one byte each, 0x01 for true and 0x00 for false.
                        buffer.put((byte) 0x01);
                    } else {
                        buffer.put((byte) 0x00);
                    }
                    break;
                case enableDaylightSaving:
                    if (this.isDaylightSaving()) {
                        buffer.put((byte) 0x01);
                    } else {
                        buffer.put((byte) 0x00);
                    }
                    break;
                case ntpAutoSync:
                    buffer.put(Arrays.copyOf(ByteCodec.intToSizedBytes(this.getNtpAutoSync(), field.getSize()),
                            field.getSize()));
                    break;
                case padding:
                    // Written exactly as stored. An array of another width would shift every field
                    // after it.
                    buffer.put(getPadding());
                    break;
                case reservedBytes:
                    buffer.put(getReservedBytes());
                    break;
                // Not reached while every constant has a case. A field added without a case is
                // written as zeros of its width.
                default:
                    buffer.put(new byte[field.getSize()]);
                    break;
            }
        }

        ((Buffer) buffer).flip();
        // The flip above sets limit to the bytes written and position to 0, so callers read the
        // record from its start. The cast calls flip as declared on Buffer.
        return buffer;
    }

    public void setDaylightSaving(boolean daylightSaving) {
        enableDaylightSaving = daylightSaving;
    }

    public void setNtpAutoSync(int ntpAutoSync) {
        this.ntpAutoSync = ntpAutoSync;
    }

    public void setNtpPort(int port) {
        ntpPort = port;
    }

    public void setNtpServer(URI uriServer) {
        ntpServer = uriServer;
    }

    /**
     * Stores the value returned by getTimestamp and getOffsetMillis. No conversion happens here.
     */
    public void setUnixtime(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(int offset) {
        timezone = offset;
    }
}

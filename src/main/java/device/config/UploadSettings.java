/*
 * Holds one upload configuration and converts it to and from a 112-byte record. The private
 * ConfigField enum fixes the record: its constants, in declaration order, give each field's byte
 * size and, for all but the reserved block, a ByteCodec decoder. parse reads the fields in that
 * order and turns each decoded number into a typed value through the nested enums' fromId,
 * fromCode or fromBits. toBuffer writes the fields back in the same order, padding or cutting each
 * with Arrays.copyOf. Reordering or resizing ConfigField constants therefore changes the layout
 * for both directions at once. The static validators only check strings and share no state with
 * the rest.
 */
package device.config;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;

import function.ByteDecoder;
import resources.SelfTestMessages;
import util.ByteCodec;
import util.StringValidators;

/**
 * Upload configuration that is serialized to a fixed-size byte layout.
 */
public class UploadSettings implements Serializable {

    /**
     * Sum of all ConfigField sizes, 112 bytes; toBuffer allocates exactly this much and parse
     * consumes the same amount.
     */
    public static final int totalSize = ConfigField.totalSize();

    private EventType nextEventType;
    private EnumSet<DeviceFlag> deviceFlags;
    private EnumSet<SensorFlag> sensorFlags;
    private EnumSet<StatusFlag> statusFlags;
    private HttpMethod httpUploadMethod;
    private EnumSet<UploadFlag> uploadFlags;
    private Protocol protocol;
    private UploadFormat uploadFormat;
    /**
     * Kept as raw bytes and written back unchanged, so the 15 bytes this class does not interpret
     * survive a parse and toBuffer round trip.
     */
    private byte[] reservedBytes;
    private String collectTag;
    private URI server;
    private int remotePort;
    private int localPort;
    private int retries;
    private int nextEventAction;
    private int accountIndex;

    /**
     * Every device, sensor and status flag starts on, so each toBits call returns all 32 bits set
     * (-1); the server starts as an empty URI, and both ports start at 1, the lowest value
     * isValidPort accepts.
     */
    public UploadSettings() {
        server = URI.create("");
        remotePort = 1;
        localPort = 1;
        uploadFormat = UploadFormat.CSV_FORMAT;
        deviceFlags = EnumSet.allOf(DeviceFlag.class);
        sensorFlags = EnumSet.allOf(SensorFlag.class);
        statusFlags = EnumSet.allOf(StatusFlag.class);
        collectTag = "";
        uploadFlags = EnumSet.of(UploadFlag.NONE);
        protocol = Protocol.PROTO_RAW_UDP;
        retries = 0;
        nextEventType = EventType.EVENT_INVALID;
        nextEventAction = 0;
        httpUploadMethod = HttpMethod.POST;
        accountIndex = 0;
        // Sized from ConfigField so that toBuffer writes exactly 15 reserved bytes and the record
        // stays 112 bytes long.
        reservedBytes = new byte[ConfigField.reservedBytes.getSize()];
    }

    /**
     * Only parse calls this, and always with an array of exactly the reserved field's size.
     */
    private void setReservedBytes(byte[] reservedBytes) {
        this.reservedBytes = reservedBytes;
    }

    /**
     * Accepts only an integer string in 1..65535: "0" and "70000" fail the range check, "abc"
     * throws NumberFormatException, which is printed and turned into false, and null or "" fail
     * the TextUtils.isEmpty check.
     */
    public static boolean isValidPort(String port) {
        if (TextUtils.isEmpty(port)) {
            return false;
        }
        try {
            int checkPort = Integer.parseInt(port);
            if (checkPort < 1 || checkPort > 0xffff) {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * An empty string passes and stands for no server; any other string must be an IP address or a
     * host name as StringValidators judges them.
     */
    public static boolean isValidHostOrIp(String server) {
        if (Objects.equals(server, "")) {
            return true;
        }
        return StringValidators.isValidIp(server) ||StringValidators.isValidHost(server);
    }

    /**
     * Same as isValidHostOrIp, except that the first check is for a domain instead of an IP
     * address.
     */
    public static boolean isValidHostOrDomain(String server) {
        if (Objects.equals(server, "")) {
            return true;
        }
        return StringValidators.isValidDomain(server) || StringValidators.isValidHost(server);
    }

    /**
     * Same pattern again, with a URL check in place of the IP check.
     */
    public static boolean isValidHostOrUrl(String server) {
        if (Objects.equals(server, "")) {
            return true;
        }
        return StringValidators.isValidUrl(server) || StringValidators.isValidHost(server);
    }

    /**
     * ByteBuffer.wrap shares the array rather than copying it; the array must hold at least
     * totalSize bytes, or parse fails with a BufferUnderflowException.
     */
    public static UploadSettings fromBytes(byte[] data) {
        return parse(ByteBuffer.wrap(data));
    }

    /**
     * Each slot gets its own default instance, so changing one element never affects another.
     */
    public static UploadSettings[] createArray(int count) {
        UploadSettings[] uploadSettingsArray = new UploadSettings[count];
        for (int i = 0; i < count; i++) {
            uploadSettingsArray[i] = new UploadSettings();
        }
        return uploadSettingsArray;
    }

    // Reads every field in ConfigField order, each with its fixed size
    public static UploadSettings parse(ByteBuffer whole) {
        // A null buffer gives null rather than an exception.
        if (whole == null) {
            return null;
        }
        // Starts from the defaults, though every ConfigField case below overwrites the field it
        // covers.
        UploadSettings uploadSettings = new UploadSettings();
        for (ConfigField field : ConfigField.values()) {
            // Each get copies exactly field.size bytes from the current position and advances it,
            // so fields are read back to back from wherever the caller left the buffer; fewer than
            // 112 remaining bytes raise BufferUnderflowException.
            byte[] data = new byte[field.size];
            whole.get(data);
            // Only reservedBytes has no decoder, so its value is null and the raw slice is stored
            // instead.
            Serializable value = field.parser != null ? field.parser.decode(data) : null;
            switch (field) {
                case uploadFlags:
                    if (value != null) {
                        // UploadFlag has only NONE, with bit 0, so any decoded number yields a set
                        // holding just NONE.
                        uploadSettings.setUploadFlags(UploadFlag.fromBits((Integer) value));
                    } else {
                        uploadSettings.setUploadFlags(null);
                    }
                    break;
                case protocol:
                    if (value != null) {
                        // Unknown ids become PROTO_NOT_SET rather than null.
                        uploadSettings.setProtocol(Protocol.fromId((Integer) value));
                    } else {
                        uploadSettings.setProtocol(null);
                    }
                    break;
                case server:
                    if (value != null) {
                        // URI.create throws IllegalArgumentException when the decoded text is not
                        // valid URI syntax, and that ends the whole parse.
                        uploadSettings.setServer(URI.create((String) value));
                    } else {
                        uploadSettings.setServer(URI.create(""));
                    }
                    break;
                case remotePort:
                    // A null decode falls back to 1, the same value as the constructor's default
                    // port.
                    uploadSettings.setRemotePort(value == null ? 1 : (Integer) value);
                    break;
                case localPort:
                    uploadSettings.setLocalPort(value == null ? 1 : (Integer) value);
                    break;
                case retries:
                    uploadSettings.setRetries(value == null ? 0 : (Integer) value);
                    break;
                case formatSpec1:
                    if (value != null) {
                        // fromBits adds one flag per set bit; for example, 0x805 gives TIMESTAMP
                        // (1), DEVICE_ID (4) and BATTERY_VOLTAGE (2048).
                        uploadSettings.setDeviceFlags(DeviceFlag.fromBits((Integer) value));
                    } else {
                        uploadSettings.setDeviceFlags(null);
                    }
                    break;
                case formatSpec2:
                    if (value != null) {
                        uploadSettings.setSensorFlags(SensorFlag.fromBits((Integer) value));
                    } else {
                        uploadSettings.setSensorFlags(null);
                    }
                    break;
                case formatSpec3:
                    if (value != null) {
                        uploadSettings.setStatusFlags(StatusFlag.fromBits((Integer) value));
                    } else {
                        uploadSettings.setStatusFlags(null);
                    }
                    break;
                case collectTag:
                    uploadSettings.setCollectTag((String) value);
                    break;
                case nextEventAction:
                    uploadSettings.setNextEventAction(value != null ? (Integer) value : 0);
                    break;
                case uploadFormat:
                    if (value != null) {
                        // Ids outside 0..3 fall back to CSV_FORMAT.
                        uploadSettings.setUploadFormat(UploadFormat.fromId((Integer) value));
                    } else {
                        uploadSettings.setUploadFormat(null);
                    }
                    break;
                case httpUploadMethod:
                    if (value != null) {
                        uploadSettings.setHttpUploadMethod(HttpMethod.fromId((Integer) value));
                    } else {
                        uploadSettings.setHttpUploadMethod(null);
                    }
                    break;
                case nextEventType:
                    if (value != null) {
                        uploadSettings.setNextEventType(EventType.fromCode((Integer) value));
                    } else {
                        uploadSettings.setNextEventType(null);
                    }
                    break;
                case accountIndex:
                    uploadSettings.setAccountIndex(value == null ? 0 : (Integer) value);
                    break;
                case reservedBytes:
                    // data is a fresh array allocated for this field alone, so storing it directly
                    // does not tie these settings to the caller's buffer.
                    uploadSettings.setReservedBytes(data);
                    break;
            }
        }
        return uploadSettings;
    }

    private byte[] getReservedBytes() {
        return reservedBytes;
    }

    public void setStatusFlags(EnumSet<StatusFlag> statusFlags) {
        this.statusFlags = statusFlags;
    }

    public void setHttpUploadMethod(HttpMethod httpUploadMethod) {
        this.httpUploadMethod = httpUploadMethod;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setNextEventAction(int nextEventAction) {
        this.nextEventAction = nextEventAction;
    }

    public int getNextEventAction() {
        return nextEventAction;
    }

    public void setNextEventType(EventType nextEventType) {
        this.nextEventType = nextEventType;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setServer(URI server) {
        this.server = server;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setUploadFlags(EnumSet<UploadFlag> uploadFlags) {
        this.uploadFlags = uploadFlags;
    }

    public void setUploadFormat(UploadFormat uploadFormat) {
        this.uploadFormat = uploadFormat;
    }

    public int getAccountIndex() {
        return accountIndex;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all sixteen stored fields: enums by identity, strings, URI and flag sets by
        // value, and the reserved bytes by content.
        if (!(obj instanceof UploadSettings)) return false;
        UploadSettings settings = (UploadSettings) obj;
        return settings.getCollectTag().equals(collectTag) &&
                settings.getUploadFlags().equals(uploadFlags) &&
                settings.getServer().equals(server) &&
                settings.getRemotePort() == remotePort &&
                settings.getLocalPort() == localPort &&
                settings.getProtocol() == protocol &&
                settings.getUploadFormat() == uploadFormat &&
                settings.getDeviceFlags().equals(deviceFlags) &&
                settings.getSensorFlags().equals(sensorFlags) &&
                settings.getStatusFlags().equals(statusFlags) &&
                settings.getRetries() == retries &&
                settings.getNextEventType() == nextEventType &&
                settings.getNextEventAction() == nextEventAction &&
                settings.getHttpUploadMethod() == httpUploadMethod &&
                settings.getAccountIndex() == accountIndex &&
                Arrays.equals(settings.getReservedBytes(), getReservedBytes());
    }

    public String getCollectTag() {
        return collectTag;
    }

    public EnumSet<DeviceFlag> getDeviceFlags() {
        return deviceFlags;
    }

    public EnumSet<SensorFlag> getSensorFlags() {
        return sensorFlags;
    }

    @Override
    public int hashCode() {
        // Folds the same sixteen fields as equals with the usual 17 and 31 scheme, so equal
        // settings give equal hashes; every object field is dereferenced here.
        int hash = 17;
        hash = 31 * hash + getCollectTag().hashCode();
        hash = 31 * hash + getUploadFlags().hashCode();
        hash = 31 * hash + getServer().hashCode();
        hash = 31 * hash + getRemotePort();
        hash = 31 * hash + getLocalPort();
        hash = 31 * hash + getProtocol().hashCode();
        hash = 31 * hash + getUploadFormat().hashCode();
        hash = 31 * hash + getDeviceFlags().hashCode();
        hash = 31 * hash + getSensorFlags().hashCode();
        hash = 31 * hash + getStatusFlags().hashCode();
        hash = 31 * hash + getRetries();
        hash = 31 * hash + getNextEventType().hashCode();
        hash = 31 * hash + getNextEventAction();
        hash = 31 * hash + getHttpUploadMethod().hashCode();
        hash = 31 * hash + getAccountIndex();
        hash = 31 * hash + Arrays.hashCode(getReservedBytes());
        return hash;
    }

    public EnumSet<StatusFlag> getStatusFlags() {
        return statusFlags;
    }

    public HttpMethod getHttpUploadMethod() {
        return httpUploadMethod;
    }

    public int getLocalPort() {
        return localPort;
    }

    public EventType getNextEventType() {
        return nextEventType;
    }

    // Serializes the settings into a fixed-size buffer in ConfigField order
    public ByteBuffer toBuffer() {
        // The size is fixed at 112 bytes, and each case below writes exactly field.size bytes so
        // that every later field keeps its offset.
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        for (ConfigField field : ConfigField.values()) {
            switch (field) {
                case collectTag:
                    // getBytes uses the platform default charset; copyOf cuts or zero-pads to 9
                    // bytes, so "abc" becomes 61 62 63 followed by six zero bytes, and a 12-byte
                    // tag loses its last three bytes.
                    buffer.put(Arrays.copyOf(getCollectTag().getBytes(), field.size));
                    break;
                case uploadFlags:
                    // copyOf keeps only the first field.size bytes of what ByteCodec.intToBytes
                    // returns, so which part of the int survives depends on that method's byte
                    // order.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(UploadFlag.toBits(getUploadFlags())), field.size));
                    break;
                case server:
                    // Server field is optional, so parsed and built optional object shall have the same size;
                    if (getServer() != null) {
                        // Put string as a byte-array.
                        buffer.put(Arrays.copyOf(getServer().toString().getBytes(), field.size));
                    } else {
                        // A null server becomes 64 zero bytes; a non-null one is its URI text cut
                        // or zero-padded to 64 bytes.
                        buffer.put(new byte[field.size]);
                    }
                    break;
                case remotePort:
                    // Ports get two bytes; as with the other int fields, only the first two bytes
                    // of intToBytes are kept.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getRemotePort()), field.size));
                    break;
                case localPort:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getLocalPort()), field.size));
                    break;
                case protocol:
                    // Enum fields store getId(), the value that the fromId lookup in parse maps
                    // back to the same constant.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getProtocol().getId()), field.size));
                    break;
                case uploadFormat:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getUploadFormat().getId()), field.size));
                    break;
                case formatSpec1:
                    // Flag sets become a 32-bit mask through toBits and are encoded by
                    // intToSizedBytes at the field's 4-byte size.
                    buffer.put(Arrays.copyOf(ByteCodec.intToSizedBytes(DeviceFlag.toBits(getDeviceFlags()), field.size), field.size));
                    break;
                case formatSpec2:
                    buffer.put(Arrays.copyOf(ByteCodec.intToSizedBytes(SensorFlag.toBits(getSensorFlags()), field.size), field.size));
                    break;
                case formatSpec3:
                    buffer.put(Arrays.copyOf(ByteCodec.intToSizedBytes(StatusFlag.toBits(getStatusFlags()), field.size), field.size));
                    break;
                case retries:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getRetries()), field.size));
                    break;
                case nextEventType:
                    // Stores getCode(), the value that parse hands to EventType.fromCode.
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getNextEventType().getCode()), field.size));
                    break;
                case nextEventAction:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getNextEventAction()), field.size));
                    break;
                case httpUploadMethod:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getHttpUploadMethod().getId()), field.size));
                    break;
                case accountIndex:
                    buffer.put(Arrays.copyOf(ByteCodec.intToBytes(getAccountIndex()), field.size));
                    break;
                case reservedBytes:
                    // Written without padding; the array holds 15 bytes whether it came from the
                    // constructor or from parse, and as the last field it fills offsets 97 to 111.
                    buffer.put(getReservedBytes());
                    break;
                default:
                    buffer.put(new byte[field.getSize()]);
                    break;
            }
        }
        ((Buffer) buffer).flip();
        // The flip before this return sets the position to 0 and the limit to 112, so the caller
        // reads the whole record from its start.
        return buffer;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public URI getServer() {
        return server;
    }

    public int getRetries() {
        return retries;
    }

    public EnumSet<UploadFlag> getUploadFlags() {
        return uploadFlags;
    }

    public UploadFormat getUploadFormat() {
        return uploadFormat;
    }

    public void setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
    }

    public void setCollectTag(String collectTag) {
        this.collectTag = collectTag;
    }

    public void setDeviceFlags(EnumSet<DeviceFlag> deviceFlags) {
        this.deviceFlags = deviceFlags;
    }

    public void setSensorFlags(EnumSet<SensorFlag> sensorFlags) {
        this.sensorFlags = sensorFlags;
    }

    // Helper enum to know how many bytes each field shall occupy;
    // Practically - to get rid of magic numbers.
    private enum ConfigField {
        /**
         * Declaration order is the wire order, giving byte offsets collectTag 0-8, uploadFlags 9,
         * server 10-73, remotePort 74-75, localPort 76-77, protocol 78, uploadFormat 79,
         * formatSpec1 80-83, formatSpec2 84-87, formatSpec3 88-91, then one byte each for retries,
         * nextEventType, nextEventAction, httpUploadMethod and accountIndex at 92-96.
         */
        collectTag(9, ByteCodec::bytesToString),
        uploadFlags(1, ByteCodec::bytesToInt),
        server(64, ByteCodec::bytesToString),
        remotePort(2, ByteCodec::bytesToInt),
        localPort(2, ByteCodec::bytesToInt),
        protocol(1, ByteCodec::bytesToInt),
        uploadFormat(1, ByteCodec::bytesToInt),
        formatSpec1(4, ByteCodec::bytesToInt),
        formatSpec2(4, ByteCodec::bytesToInt),
        formatSpec3(4, ByteCodec::bytesToInt),
        retries(1, ByteCodec::bytesToInt),
        nextEventType(1, ByteCodec::bytesToInt),
        nextEventAction(1, ByteCodec::bytesToInt),
        httpUploadMethod(1, ByteCodec::bytesToInt),
        accountIndex(1, ByteCodec::bytesToInt),
        /**
         * The null decoder marks the block that parse keeps as raw bytes.
         */
        reservedBytes(15, null);

        private final int size;
        /**
         * Turns a field's raw slice into a String or an Integer; it is null only for the reserved
         * block.
         */
        private final ByteDecoder<byte[], Serializable> parser;

        ConfigField(int size, ByteDecoder<byte[], Serializable> parser) {
            this.size = size;
            this.parser = parser;
        }

        /**
         * Adds every constant's size: 9 + 1 + 64 + 2 + 2 + 1 + 1 + 4 × 3 + 1 × 5 + 15 = 112.
         */
        public static int totalSize() {
            int size = 0;
            for (ConfigField field : values()) {
                size += field.getSize();
            }
            return size;
        }

        public int getSize() {
            return size;
        }

    }

    /**
     * Maps each HTTP method to the id stored in the record and to a SelfTestMessages label;
     * toString prints that label as a decimal number.
     */
    public enum HttpMethod {
        PUT(SelfTestMessages.httpPut, 0),
        POST(SelfTestMessages.httpPost, 1);

        final int label;
        final int id;

        HttpMethod(int label, int id) {
            this.label = label;
            this.id = id;
        }

        public static HttpMethod fromId(int id) {
            for (HttpMethod httpMethod : values()) {
                if (httpMethod.id == id) {
                    return httpMethod;
                }
            }
            // Ids other than 0 and 1 give PUT.
            return PUT;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(label);
        }

    }

    /**
     * Ids 0 to 3 go in the uploadFormat byte; fromId searches values() in order.
     */
    public enum UploadFormat {
        BINARY_FORMAT(SelfTestMessages.binaryFormat, 0),
        HEX_FORMAT(SelfTestMessages.hexFormat, 1),
        CSV_FORMAT(SelfTestMessages.csvFormat, 2),
        CSV_WITH_ACK_FORMAT(SelfTestMessages.csvWithAckFormat, 3);

        final int label;
        final int id;

        UploadFormat(int label, int id) {
            this.label = label;
            this.id = id;
        }

        public static UploadFormat fromId(int id) {
            for (UploadFormat uploadFormat : UploadFormat.values()) {
                if (uploadFormat.id == id) {
                    return uploadFormat;
                }
            }
            return CSV_FORMAT; // default
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(label);
        }

    }

    /**
     * Each constant owns one bit of a 32-bit mask, from 1 up to 2^30, with CRC on the sign bit
     * (Integer.MIN_VALUE, 0x80000000); since all 32 bits are covered, toBits(fromBits(x)) returns
     * x for any int.
     */
    public enum StatusFlag {

        TIMESTAMP(1),
        PKTS_TO_SEND(2),
        PKTS_SEND(4),
        PKTS_LOST(8),
        TOTAL_BYTES(16),
        RESERVED_5(32),
        RESERVED_6(64),
        RESERVED_7(128),
        RESERVED_8(256),
        RESERVED_9(512),
        RESERVED_10(1024),
        BATTERY_VOLTAGE(2048),
        RESERVED_12(4096),
        NB1_RX_DURATION(8192),
        NB1_TX_DURATION(16384),
        NB1_TX_POWER(32768),
        RESERVED_16(65536),
        RESERVED_17(131072),
        RESERVED_18(262144),
        RESERVED_19(524288),
        RSRP(1048576),
        RSRQ(2097152),
        RSSI(4194304),
        MAC_UL_BLER(8388608),
        MAC_DL_BLER(16777216),
        MAC_UL_BYTES(33554432),
        MAC_DL_BYTES(67108864),
        RESERVED_27(134217728),
        RESERVED_28(268435456),
        RESERVED_29(536870912),
        RESERVED_30(1073741824),
        CRC(Integer.MIN_VALUE);

        private final int bit;

        StatusFlag(int bit) {
            this.bit = bit;
        }

        public static EnumSet<StatusFlag> fromBits(int flags) {
            EnumSet<StatusFlag> status = EnumSet.noneOf(StatusFlag.class);
            for (StatusFlag flag : StatusFlag.values()) {
                // A flag is added only when its bit is set in flags; for example, flags 0x3 yields
                // TIMESTAMP and PKTS_TO_SEND.
                if ((flag.getBit() & flags) == flag.getBit()) {
                    status.add(flag);
                }
            }
            return status;
        }

        public static int toBits(EnumSet<StatusFlag> flags) {
            int bits = 0;
            // ORs together the bits of the flags present; an empty set gives 0 and the full set
            // gives -1.
            for (StatusFlag flag : flags) {
                bits = bits | flag.getBit();
            }
            return bits;
        }

        public int getBit() {
            return bit;
        }
    }

    /**
     * Uses the same one-bit-per-constant scheme as StatusFlag, so the same round trip holds; apart
     * from the RESERVED constants and CRC, the flags use bits 0 to 5 (values 1 to 32).
     */
    public enum SensorFlag {

        TIMESTAMP(1),
        PKT_NUMBER(2),
        SENSOR_ID(4),
        SENSOR_PAYLOAD(8),
        SENSOR_RSSI(16),
        SENSOR_TIMESTAMP(32),
        RESERVED_6(64),
        RESERVED_7(128),
        RESERVED_8(256),
        RESERVED_9(512),
        RESERVED_10(1024),
        RESERVED_11(2048),
        RESERVED_12(4096),
        RESERVED_13(8192),
        RESERVED_14(16384),
        RESERVED_15(32768),
        RESERVED_16(65536),
        RESERVED_17(131072),
        RESERVED_18(262144),
        RESERVED_19(524288),
        RESERVED_20(1048576),
        RESERVED_21(2097152),
        RESERVED_22(4194304),
        RESERVED_23(8388608),
        RESERVED_24(16777216),
        RESERVED_25(33554432),
        RESERVED_26(67108864),
        RESERVED_27(134217728),
        RESERVED_28(268435456),
        RESERVED_29(536870912),
        RESERVED_30(1073741824),
        CRC(Integer.MIN_VALUE);

        private final int bit;

        SensorFlag(int bit) {
            this.bit = bit;
        }

        public static EnumSet<SensorFlag> fromBits(int flags) {
            EnumSet<SensorFlag> status = EnumSet.noneOf(SensorFlag.class);
            for (SensorFlag flag : SensorFlag.values()) {
                // For example, flags 0x9 gives TIMESTAMP (1) and SENSOR_PAYLOAD (8).
                if ((flag.getBit() & flags) == flag.getBit()) {
                    status.add(flag);
                }
            }
            return status;
        }

        public static int toBits(EnumSet<SensorFlag> flags) {
            int bits = 0;
            for (SensorFlag flag : flags) {
                bits = bits | flag.getBit();
            }
            return bits;
        }

        public int getBit() {
            return bit;
        }
    }

    /**
     * Another full 32-bit mapping, stored in formatSpec1; including CRC sets bit 31, so toBits
     * returns a negative mask.
     */
    public enum DeviceFlag {
        TIMESTAMP(1),
        DEVICE_TAG(2),
        DEVICE_ID(4),
        FW_VERSION(8),
        NUM_PAYLOAD_PKTS(16),
        RESERVED_5(32),
        RESERVED_6(64),
        RESERVED_7(128),
        RESERVED_8(256),
        RESERVED_9(512),
        MCU_TEMP(1024),
        BATTERY_VOLTAGE(2048),
        STATUS_REGISTER(4096),
        OPERATOR(8192),
        IP_ADDR(16384),
        TAC(32768),
        CELL_ID(65536),
        BAND(131072),
        OPMODE(262144),
        ECL(524288),
        RSRP(1048576),
        RSRQ(2097152),
        RSSI(4194304),
        MODEM_REV(8388608),
        ICCID(16777216),
        IMSI(33554432),
        RESERVED_26(67108864),
        RESERVED_27(134217728),
        RESERVED_28(268435456),
        RESERVED_29(536870912),
        RESERVED_30(1073741824),
        CRC(Integer.MIN_VALUE);

        final int bit;

        DeviceFlag(int bit) {
            this.bit = bit;
        }

        public static EnumSet<DeviceFlag> fromBits(int flags) {
            EnumSet<DeviceFlag> status = EnumSet.noneOf(DeviceFlag.class);
            for (DeviceFlag flag : DeviceFlag.values()) {
                if ((flag.getBit() & flags) == flag.getBit()) {
                    status.add(flag);
                }
            }
            return status;
        }

        public static int toBits(EnumSet<DeviceFlag> flags) {
            int bits = 0;
            for (DeviceFlag flag : flags) {
                bits = bits | flag.getBit();
            }
            return bits;
        }

        public int getBit() {
            return bit;
        }
    }

    /**
     * NONE is the only constant, with bit 0, so fromBits always returns a set holding just NONE,
     * because 0 & x is 0 for every x, and toBits always returns 0.
     */
    public enum UploadFlag {
        NONE(0);

        private final int bit;

        UploadFlag(int bit) {
            this.bit = bit;
        }

        public static EnumSet<UploadFlag> fromBits(int flags) {
            EnumSet<UploadFlag> uploadFlags = EnumSet.noneOf(UploadFlag.class);
            for (UploadFlag flag : UploadFlag.values()) {
                if ((flag.getBit() & flags) == flag.getBit()) {
                    uploadFlags.add(flag);
                }
            }
            return uploadFlags;
        }

        public static int toBits(EnumSet<UploadFlag> flags) {
            int bits = 0;
            for (UploadFlag flag : flags) {
                bits = bits | flag.getBit();
            }
            return bits;
        }

        public int getBit() {
            return bit;
        }
    }

    /**
     * Ids 0 to 4 go in the protocol byte; toString prints the SelfTestMessages label number, not
     * the constant name.
     */
    public enum Protocol {
        PROTO_NOT_SET(SelfTestMessages.protoNotSet, 0),
        PROTO_RAW_UDP(SelfTestMessages.protoRawUdp, 1),
        PROTO_HTTP(SelfTestMessages.protoHttp, 2),
        PROTO_HTTPS(SelfTestMessages.protoHttps, 3),
        PROTO_LwM2M(SelfTestMessages.protoLwm2m, 4);

        final int label;
        private final int id;

        Protocol(int label, int id) {
            this.label = label;
            this.id = id;
        }

        public static Protocol fromId(int id) {
            for (Protocol protocol : Protocol.values()) {
                if (protocol.id == id) {
                    return protocol;
                }
            }
            // Any unknown id, such as 7, gives PROTO_NOT_SET instead of null.
            return PROTO_NOT_SET;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(label);
        }

    }
}

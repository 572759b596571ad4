/*
 * Holds a scan configuration and converts it to and from a fixed 40-byte record. ConfigField lists
 * the fields in wire order with their lengths and decoders. fromBuffer reads one slice per field
 * and passes the decoded value to a setter, turning it into an enum or flag set where needed.
 * toBuffer walks the same list and encodes each getter's value back, so field order and sizes are
 * defined in one place. DatalogFlag and CollectFlag convert between bit masks and EnumSets for the
 * flag bytes, and static validators check user-entered strings before they reach the setters.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumSet;
import function.ByteDecoder;
import util.ByteCodec;

@SuppressWarnings("WeakerAccess")
public class ScanConfig implements Serializable {

    // region Fields + Length
    public static final int totalSize = ConfigField.totalLength();

    /**
     * The order of these fields differs from the wire order, which only ConfigField defines.
     */
    private OperatingMode mode = OperatingMode.MODE_TCFFAB;
    private int rxDuration = 60;
    private int maxNumRecords = 5;
    private String collectTag = "";
    /**
     * The default RSSI bounds equal the limits isValidRssi accepts, -108 to 127, and fit the
     * signed byte that toBuffer writes.
     */
    private int minRssi = -108;
    private int maxRssi = 127;
    private EnumSet<CollectFlag> collectFlags = EnumSet.noneOf(CollectFlag.class);
    /**
     * Starts as {NONE}. Sets decoded by DatalogFlag.fromMask also always contain NONE, because its
     * value 0 passes the mask test for any mask.
     */
    private EnumSet<DatalogFlag> datalogFlags = EnumSet.of(DatalogFlag.NONE);
    private int recordsPerRun = 0;
    private EventType nextEventType = EventType.EVENT_INVALID;
    private int nextEventAction = 0;
    private boolean useDLL = false;


    /**
     * Sized from ConfigField so a new instance serializes to the full 40 bytes; fromBuffer
     * replaces it with the raw slice read from the record.
     */
    private byte[] padding = new byte[ConfigField.padding.length];

    private byte[] reservedBytes = new byte[ConfigField.reservedBytes.length];
    // endregion

    //Validation methods
    public static boolean isValidRecordCount(final String maxRecordCount, final int maxNumRecords) {
        int maxRecords;
        try {
            maxRecords = Integer.parseInt(maxRecordCount);
        } catch (NumberFormatException e) {
            return false;
        }
        // The upper bound comes from the argument, not from the field of the same name. With
        // maxNumRecords 5, "5" passes, while "0" and "6" fail.
        return maxRecords >= 1 && maxRecords <= maxNumRecords;
    }

    public static boolean isValidRssi(final String rssi) {
        int sRssi;
        try {
            sRssi = Integer.parseInt(rssi);
        } catch (NumberFormatException e) {
            return false;
        }
        return sRssi >= -108 && sRssi <= 127;
    }

    public static boolean isValidRxDuration(final String rxDurationString, final boolean config_no_strict_rxduration, boolean supportedLongTimeScan) {
        int rxTimeout;
        try {
            rxTimeout = Integer.parseInt(rxDurationString);
        } catch (NumberFormatException e) {
            return false;
        }
        // Long-time scan support lowers the minimum from 15 to 1.
        final int minRxDuration;
        if (supportedLongTimeScan) {
            minRxDuration = 1;
        } else {
            minRxDuration = 15;
        }
        final int maxRxDuration;
        if (config_no_strict_rxduration) {
            maxRxDuration = 65535;
        } else {
            maxRxDuration = 1800;
        }
        // Examples: "10" fails without long-time scan support (minimum 15) and passes with it.
        // "3000" fails under the strict maximum of 1800 and passes when
        // config_no_strict_rxduration raises it to 65535, the largest unsigned value the 2-byte
        // rxDuration field can hold.
        return rxTimeout >= minRxDuration && rxTimeout <= maxRxDuration;
    }

    public static ScanConfig fromBytes(byte[] bytes) {
        // Reads from index 0 of the array; bytes past the first 40 are ignored.
        return fromBuffer(ByteBuffer.wrap(bytes));
    }

    /**
     * Fills every slot with a default-constructed instance, so callers get no null elements; a
     * negative length throws NegativeArraySizeException.
     */
    public static ScanConfig[] newArray(int length) {
        ScanConfig scanConfigs[] = new ScanConfig[length];
        for (int i = 0; i < length; i++) {
            scanConfigs[i] = new ScanConfig();
        }
        return scanConfigs;
    }

    /**
     * Reads one slice per ConfigField in declaration order, so the buffer needs 40 bytes remaining
     * from its position, or get throws BufferUnderflowException. Offsets: mode 0, tag 1-9, minRssi
     * 10, maxRssi 11, maxNumRecords 12-13, collectFlags 14, datalogFlags 15, recordsPerRun 16-17,
     * rxDuration 18-19, nextEventType 20, nextEventAction 21, useDLL 22, padding 23, reservedBytes
     * 24-39.
     */
    public static ScanConfig fromBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ScanConfig scanConfig = new ScanConfig();
        for (ConfigField configField : ConfigField.values()) {
            byte[] rawValue = new byte[configField.getLength()];
            buffer.get(rawValue);
            Object parsedValue = null;
            if (configField.parser != null) {
                parsedValue = configField.parser.decode(rawValue);
            }
            switch (configField) {
                case wmbusmode:
                    // A null decode result stores null for the mode, tag, flag sets and event
                    // type. Numeric fields fall back to defaults instead: -108 and 127 for the
                    // RSSI bounds and 0 otherwise.
                    scanConfig.setMode(parsedValue != null ? OperatingMode.fromId((Integer) parsedValue) : null);
                    break;
                case collectTag:
                    scanConfig.setCollectTag((String) parsedValue);
                    break;
                case minRssi:
                    // Goes through setMinRssi, so a decoded value below -108 is raised to -108.
                    scanConfig.setMinRssi(parsedValue != null ? (Integer) parsedValue : -108);
                    break;
                case maxRssi:
                    scanConfig.setMaxRssi(parsedValue != null ? (Integer) parsedValue : 127);
                    break;
                case maxNumRecords:
                    scanConfig.setMaxNumRecords(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case collectFlags:
                    // The flag byte is expanded into an EnumSet here, and toBuffer packs it back
                    // into a mask.
                    scanConfig.setCollectFlags(parsedValue != null ? CollectFlag.fromMask(((Integer) parsedValue)) : null);
                    break;
                case datalogFlags:
                    scanConfig.setDatalogFlags(parsedValue != null ? DatalogFlag.fromMask(((Integer) parsedValue)) : null);
                    break;
                case recordsPerRun:
                    scanConfig.setRecordsPerRun(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case nextEventType:
                    scanConfig.setNextEventType(parsedValue != null ? EventType.fromCode((Integer) parsedValue) : null);
                    break;
                case rxDuration:
                    scanConfig.setRxDuration(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case nextEventAction:
                    scanConfig.setNextEventAction(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case useDLL:
                    scanConfig.setUseDLL(parsedValue != null ? (Boolean) parsedValue : false);
                    break;
                case padding:
                    scanConfig.setPadding(rawValue);
                    break;
                case reservedBytes:
                    scanConfig.setReservedBytes(rawValue);
            }
        }
        return scanConfig;
    }

    private void setPadding(byte[] padding) {
        this.padding = padding;
    }

    private void setReservedBytes(byte[] reservedBytes) {
        this.reservedBytes = reservedBytes;
    }

    private byte[] getPadding() {
        return padding;
    }

    private byte[] getReservedBytes() {
        return reservedBytes;
    }

    //Modification methods
    public void setKeepData(final boolean keep) {
        // Adds or removes only KEEP_DATA and leaves the other flags as they are. The set is
        // changed in place, so a set the caller passed to setDatalogFlags sees the change too.
        if (keep) {
            if (!datalogFlags.contains(DatalogFlag.KEEP_DATA)) {
                datalogFlags.add(DatalogFlag.KEEP_DATA);
            }
        } else {
            datalogFlags.remove(DatalogFlag.KEEP_DATA);
        }
    }

    public void setMaxNumRecords(int maxNumRecords) {
        this.maxNumRecords = maxNumRecords;
    }

    public void setNextEventAction(int nextEventAction) {
        this.nextEventAction = nextEventAction;
    }

    public void setNextEventType(EventType nextEventType) {
        this.nextEventType = nextEventType;
    }

    public void setRecordsPerRun(int recordsPerRun) {
        this.recordsPerRun = recordsPerRun;
    }

    public void setMaxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
    }

    public void setMinRssi(int minRssi) {
        // Clamps values below -108 up to -108, so -120 becomes -108; there is no upper clamp.
        this.minRssi = minRssi < -108 ? -108 : minRssi;
    }

    public void setRxDuration(int rxDuration) {
        this.rxDuration = rxDuration;
    }

    public void setUseDLL(boolean useDLL) {
        this.useDLL = useDLL;
    }

    public void setMode(OperatingMode mode) {
        this.mode = mode;
    }

    //Getters
    public int getRxDuration() {
        return rxDuration;
    }

    public boolean equals(final Object o) {
        // Compares enums by identity and compares the tag, flag sets and raw arrays by content,
        // the same fields hashCode mixes in.
        if (!(o instanceof ScanConfig)) return false;
        final ScanConfig other = (ScanConfig) o;
        return other.getMode() == mode && other.getCollectTag().equals(collectTag) && other.getMinRssi() == minRssi && other.getMaxRssi() == maxRssi && other.getMaxNumRecords() == maxNumRecords && other.getCollectFlags().equals(collectFlags) && other.getDatalogFlags().equals(datalogFlags) && other.getRxDuration() == rxDuration && other.getRecordsPerRun() == recordsPerRun && other.getNextEventAction() == nextEventAction && other.getNextEventType() == nextEventType && other.isUseDLL() == useDLL && Arrays.equals(other.getPadding(), getPadding()) && Arrays.equals(other.getReservedBytes(), getReservedBytes());
    }

    public EnumSet<CollectFlag> getCollectFlags() {
        return collectFlags;
    }

    public String getCollectTag() {
        return collectTag;
    }

    public EnumSet<DatalogFlag> getDatalogFlags() {
        return datalogFlags;
    }

    public int hashCode() {
        // Applies the 17/31 pattern over the same fields equals compares; 1231 and 1237 are the
        // values Boolean.hashCode returns for true and false.
        int result = 17;
        result = 31 * result + getMode().hashCode();
        result = 31 * result + getCollectTag().hashCode();
        result = 31 * result + getMinRssi();
        result = 31 * result + getMaxRssi();
        result = 31 * result + getMaxNumRecords();
        result = 31 * result + getCollectFlags().hashCode();
        result = 31 * result + getDatalogFlags().hashCode();
        result = 31 * result + getRecordsPerRun();
        result = 31 * result + getRxDuration();
        result = 31 * result + getNextEventAction();
        result = 31 * result + getNextEventType().hashCode();
        result = 31 * result + (isUseDLL() ? 1231 : 1237);
        result = 31 * result + Arrays.hashCode(getPadding());
        result = 31 * result + Arrays.hashCode(getReservedBytes());
        return result;
    }

    public int getMaxNumRecords() {
        return maxNumRecords;
    }

    public int getNextEventAction() {
        return nextEventAction;
    }

    public EventType getNextEventType() {
        return nextEventType;
    }

    public int getRecordsPerRun() {
        return recordsPerRun;
    }

    /**
     * Writes fields in ConfigField order so the output matches fromBuffer's layout. Arrays.copyOf
     * sizes each multi-byte integer to exactly its field length, truncating or zero-padding what
     * ByteCodec returns. After the loop, flip sets the limit to the 40 bytes written and the
     * position to 0. The cast binds that call to Buffer.flip rather than to a covariant ByteBuffer
     * override.
     */
    public ByteBuffer toBuffer() {
        final ByteBuffer buf = ByteBuffer.allocate(totalSize);
        for (ConfigField configField : ConfigField.values()) {
            switch (configField) {
                case wmbusmode:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getMode().getId()), configField.length));
                    break;
                case collectTag:
                    // String.getBytes uses the platform default charset, and copyOf fits the
                    // result to 9 bytes. "ABC" gets six trailing zeros, and a 12-byte tag loses
                    // its last 3 bytes.
                    buf.put(Arrays.copyOf(getCollectTag().getBytes(), configField.length));
                    break;
                case minRssi:
                    // The cast keeps the low 8 bits, so -108 is written as 0x94 and 127 as 0x7F;
                    // values outside -128 to 127 wrap.
                    buf.put((byte) getMinRssi());
                    break;
                case maxRssi:
                    buf.put((byte) getMaxRssi());
                    break;
                case maxNumRecords:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getMaxNumRecords()), configField.length));
                    break;
                case collectFlags:
                    buf.put(Arrays.copyOf(ByteCodec.intToSizedBytes(CollectFlag.toMask(getCollectFlags()), configField.length), configField.length));
                    break;
                case datalogFlags:
                    buf.put(Arrays.copyOf(ByteCodec.intToSizedBytes(DatalogFlag.toMask(getDatalogFlags()), configField.length), configField.length));
                    break;
                case recordsPerRun:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getRecordsPerRun()), configField.length));
                    break;
                case nextEventType:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getNextEventType().getCode()), configField.length));
                    break;
                case rxDuration:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getRxDuration()), configField.length));
                    break;
                case nextEventAction:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getNextEventAction()), configField.length));
                    break;
                case useDLL:
                    buf.put(isUseDLL() ? (byte) 1 : (byte) 0);
                    break;
                case padding:
                    // Raw arrays are written whole, so their length must match the field, or later
                    // offsets shift.
                    buf.put(getPadding());
                    break;
                case reservedBytes:
                    buf.put(getReservedBytes());
                    break;
                // Every current constant has its own case. This branch runs only for a constant
                // added without one, and it writes zeros so later offsets still line up.
                default:
                    buf.put(new byte[configField.getLength()]);
                    break;
            }
        }
        ((Buffer) buf).flip();
        return buf;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public int getMinRssi() {
        return minRssi;
    }

    public OperatingMode getMode() {
        return mode;
    }

    public boolean hasAppend() {
        return datalogFlags.contains(DatalogFlag.APPEND);
    }

    public boolean hasKeepData() {
        return datalogFlags.contains(DatalogFlag.KEEP_DATA);
    }

    public boolean isUseDLL() {
        return useDLL;
    }

    //Setters
    public void setAppend(final boolean append) {
        // Makes the same in-place change as setKeepData, for the APPEND flag.
        if (append) {
            if (!datalogFlags.contains(DatalogFlag.APPEND)) {
                datalogFlags.add(DatalogFlag.APPEND);
            }
        } else {
            datalogFlags.remove(DatalogFlag.APPEND);
        }
    }

    /**
     * Stores the caller's set itself, so setAppend and setKeepData then change that same set.
     */
    public void setCollectFlags(EnumSet<CollectFlag> collectFlags) {
        this.collectFlags = collectFlags;
    }

    public void setCollectTag(String collectTag) {
        this.collectTag = collectTag;
    }

    public void setDatalogFlags(EnumSet<DatalogFlag> datalogFlags) {
        this.datalogFlags = datalogFlags;
    }


    /**
     * Bit values combine into the datalog flag byte: APPEND is bit 0 and KEEP_DATA is bit 1, so
     * both together give mask 3. NONE has value 0 and adds nothing to a mask.
     */
    public enum DatalogFlag {

        NONE(0),
        APPEND(1),
        KEEP_DATA(2);

        private final int value;

        DatalogFlag(int value) {
            this.value = value;
        }

        /**
         * A flag is included when all of its bits are in the mask, and NONE's 0 always matches.
         * Mask 2 yields {NONE, KEEP_DATA}, mask 0 yields {NONE}, and bits with no flag are
         * dropped.
         */
        public static EnumSet<DatalogFlag> fromMask(int mask) {
            EnumSet<DatalogFlag> set = EnumSet.noneOf(DatalogFlag.class);
            for (DatalogFlag flag : values()) {
                if ((flag.getValue() & mask) == flag.getValue()) {
                    set.add(flag);
                }
            }
            return set;
        }

        /**
         * ORs the values together, so an empty set or {NONE} gives 0.
         */
        public static int toMask(EnumSet<DatalogFlag> flags) {
            int mask = 0;
            for (DatalogFlag flag : flags) {
                mask |= flag.getValue();
            }
            return mask;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has a single flag on bit 0: fromMask(1) yields it, fromMask(0) yields an empty set, and
     * higher bits are ignored.
     */
    public enum CollectFlag {
        STOP_AFTER_WHITELIST_RECEIVED(1);

        private final int value;

        CollectFlag(int value) {
            this.value = value;
        }

        public static EnumSet<CollectFlag> fromMask(int mask) {
            EnumSet<CollectFlag> set = EnumSet.noneOf(CollectFlag.class);
            for (CollectFlag flag : values()) {
                if ((flag.getValue() & mask) == flag.getValue()) {
                    set.add(flag);
                }
            }
            return set;
        }

        public static int toMask(EnumSet<CollectFlag> flags) {
            int mask = 0;
            for (CollectFlag flag : flags) {
                mask |= flag.getValue();
            }
            return mask;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Declaration order is the wire order for both fromBuffer and toBuffer, and the lengths sum to
     * totalSize, so reordering or resizing a constant changes the record layout. A null parser
     * marks a field that is kept as raw bytes.
     */
    private enum ConfigField {

        wmbusmode(1, ByteCodec::bytesToInt),
        collectTag(9, ByteCodec::bytesToString),
        minRssi(1, ByteCodec::bytesToSignedInt),
        maxRssi(1, ByteCodec::bytesToSignedInt),
        maxNumRecords(2, ByteCodec::bytesToInt),
        collectFlags(1, ByteCodec::bytesToInt),
        datalogFlags(1, ByteCodec::bytesToInt),
        recordsPerRun(2, ByteCodec::bytesToInt),
        rxDuration(2, ByteCodec::bytesToInt),
        nextEventType(1, ByteCodec::bytesToInt),
        nextEventAction(1, ByteCodec::bytesToInt),
        useDLL(1, ByteCodec::bytesToBoolean),
        padding(1, null),
        reservedBytes(16, null);

        private final int length;
        private final ByteDecoder<byte[], Serializable> parser;

        ConfigField(int length, ByteDecoder<byte[], Serializable> parser) {
            this.length = length;
            this.parser = parser;
        }

        public static int totalLength() {
            int totalSize = 0;
            for (ConfigField f : values()) totalSize += f.getLength();
            return totalSize;
        }

        public int getLength() {
            return length;
        }

    }
}

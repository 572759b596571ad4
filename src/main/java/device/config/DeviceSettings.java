/*
 * Holds a device's settings and converts them to and from a fixed 56-byte layout whose field order
 * and widths come from the private SettingField enum. read walks SettingField.values() in
 * declaration order. It slices each field's bytes from the buffer's current position, decodes them
 * with that field's converter and stores the result through a setter. toByteBuffer walks the same
 * order and writes each value back at the same width. Because both directions share that one enum,
 * reordering or resizing a constant moves every later offset on both sides, and reservedBytes, the
 * one field without a converter, is carried as raw bytes.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import function.ByteDecoder;
import util.ByteCodec;

/**
 * Device settings, encoded as a sequence of fixed-size fields.
 * <p>
 * Each field has a size and an optional converter from byte[] into a Serializable value.
 * <p>
 * Settings can be parsed with `fromBytes` and encoded back with `toByteBuffer`.
 */
public class DeviceSettings implements Serializable {
    /**
     * Sum of all SettingField sizes, fixed at class load: 1+17+17+1+1+1+1+1+4+1+11 = 56 bytes, the
     * exact capacity toByteBuffer allocates and the number of bytes read consumes.
     */
    public static final int totalSize = SettingField.totalSize();
    private String aesEncKey = "";
    private boolean autostartAfterPowerOn;
    /**
     * Starts as 4 zero bytes so toByteBuffer fills its slot even if no setter is called; any array
     * set later must also be 4 bytes long for later offsets to stay aligned.
     */
    private byte[] ciFieldBlacklist = new byte[SettingField.ciFieldBlacklist.getSize()];
    private boolean nb1BusExtAntenna;
    private String nfcPassword = "";
    private boolean nfcFastInstall;
    private boolean quietMode;
    private boolean uartSci;
    private boolean uploadAfterCollect;
    private boolean wmBusExtAntenna;
    /**
     * Starts as 11 zero bytes; read replaces it with the raw slice and toByteBuffer writes it back
     * unchanged, so the array must stay exactly 11 bytes.
     */
    private byte[] reservedBytes = new byte[SettingField.reservedBytes.getSize()];


    /**
     * Every flag starts false and both strings empty, so a fresh instance encodes as 56 zero
     * bytes: each boolean as 0, each empty string padded to 17 zeros, and both arrays already
     * zero.
     */
    public DeviceSettings() {
        uploadAfterCollect = false;
        nfcPassword = "";
        aesEncKey = "";
        quietMode = false;
        wmBusExtAntenna = false;
        nb1BusExtAntenna = false;
        uartSci = false;
        autostartAfterPowerOn = false;
    }

    /**
     * ByteBuffer.wrap does not copy and starts at index 0; an array shorter than 56 bytes makes
     * read fail partway with BufferUnderflowException.
     */
    public static DeviceSettings fromBytes(byte[] bytes) {
        return read(ByteBuffer.wrap(bytes));
    }

    /**
     * Consumes exactly 56 bytes from the buffer's current position and advances it past them; any
     * bytes beyond that are left unread, and a null buffer yields null rather than an exception.
     */
    public static DeviceSettings read(ByteBuffer bytes) {
        if (bytes == null) {
            return null;
        }


        DeviceSettings settings = new DeviceSettings();

        // values() returns constants in declaration order, which is what lines each slice up with
        // its offset, e.g. nfcPassword takes bytes 1 to 17, ciFieldBlacklist bytes 40 to 43 and
        // reservedBytes bytes 45 to 55.
        for (SettingField field : SettingField.values()) {
            byte[] fieldData = new byte[field.getSize()];
            bytes.get(fieldData);
            // Only reservedBytes has no converter and gets null here; every other case casts input
            // to the type its constant's converter returns, so a case and its converter must
            // agree.
            Serializable input = field.converter != null ? field.converter.decode(fieldData) : null;
            switch (field) {
                case uploadAfterCollect:
                    settings.setUploadAfterCollect((Boolean) input);
                    break;
                case nfcPassword:
                    settings.setNfcPassword(((String) input));
                    break;

                case aesEncKey:
                    settings.setAesEncKey((String) input);
                    break;

                case quietMode:
                    // From here the boolean fields fall back to false when the converter yields
                    // null.
                    settings.setQuietMode(input != null ? (Boolean) input : false);
                    break;

                case wmBusExtAntenna:
                    settings.setWmBusExtAntenna(input != null ? (Boolean) input : false);
                    break;
                case nb1BusExtAntenna:
                    settings.setNb1BusExtAntenna(input != null ? (Boolean) input : false);
                    break;

                case enableNfcFastInstall:
                    settings.setNfcFastInstall(input != null ? (Boolean) input : false);
                    break;

                case enableUartSci:
                    settings.setUartSci(input != null ? (Boolean) input : false);
                    break;
                case autostartAfterPoweOn:
                    settings.setAutostartAfterPowerOn(input != null ? (Boolean) input : false);
                    break;

                case ciFieldBlacklist:
                    // The 4 bytes are decoded to an int by bytesToInt and re-encoded to the field
                    // size by intToSizedBytes, so the stored array is the codec's form of that int
                    // rather than the raw slice; a null decode gives 4 zero bytes.
                    settings.setCiFieldBlacklist(input != null ? ByteCodec.intToSizedBytes((int) input, field.getSize()) : new byte[field.getSize()]);

                    break;

                case reservedBytes:
                    // Keeps the raw slice itself, a fresh array made for this field on each call,
                    // so no other object holds it.
                    settings.setReservedBytes(fieldData);
                    break;

                // A constant without a case still had its bytes consumed above, which keeps later
                // fields aligned, but its value is dropped.
                default:
                    break;
            }
        }
        return settings;
    }

    /**
     * Private because only equals, hashCode and toByteBuffer use it; returns the stored array
     * itself.
     */
    private byte[] getReservedBytes() {
        return reservedBytes;
    }
    /**
     * Keeps the array it is given; read passes its own 11-byte slice.
     */
    private void setReservedBytes(byte[] reservedBytes) {
        this.reservedBytes = reservedBytes;
    }

    public void setWmBusExtAntenna(boolean wmBusExtAntenna) {
        this.wmBusExtAntenna = wmBusExtAntenna;
    }

    public String getAesEncKey() {
        return aesEncKey;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in later encodings and
     * in equals and hashCode.
     */
    public byte[] getCiFieldBlacklist() {
        return ciFieldBlacklist;
    }

    /**
     * Compares every setting field, strings by content and both byte arrays element by element,
     * the same fields hashCode mixes in, so equal objects share a hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceSettings)) {
            return false;
        }

        DeviceSettings o = (DeviceSettings) obj;
        return o.isUploadAfterCollect() == uploadAfterCollect &&
                o.getNfcPassword().equals(nfcPassword) &&
                o.getAesEncKey().equals(aesEncKey) &&
                o.isQuietMode() == quietMode &&
                o.isWmBusExtAntenna() == wmBusExtAntenna &&
                o.isNb1BusExtAntenna() == nb1BusExtAntenna &&
                o.isUartSci() == uartSci &&
                o.isNfcFastInstall() == nfcFastInstall &&
                o.isAutostartAfterPowerOn() == autostartAfterPowerOn &&
                Arrays.equals(o.getCiFieldBlacklist(), getCiFieldBlacklist()) &&
                Arrays.equals(o.getReservedBytes(), getReservedBytes());
    }

    public String getNfcPassword() {
        return nfcPassword;
    }

    public boolean isAutostartAfterPowerOn() {
        return autostartAfterPowerOn;
    }

    /**
     * 31-multiplier hash over the fields equals compares; 1231 and 1237 are the values
     * Boolean.hashCode uses for true and false.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (isUploadAfterCollect() ? 1231 : 1237);
        result = 31 * result + getNfcPassword().hashCode();
        result = 31 * result + getAesEncKey().hashCode();
        result = 31 * result + (isQuietMode() ? 1231 : 1237);
        result = 31 * result + (isWmBusExtAntenna() ? 1231 : 1237);
        result = 31 * result + (isNb1BusExtAntenna() ? 1231 : 1237);
        result = 31 * result + (isNfcFastInstall() ? 1231 : 1237);
        result = 31 * result + (isUartSci() ? 1231 : 1237);
        result = 31 * result + (isAutostartAfterPowerOn() ? 1231 : 1237);
        result = 31 * result + Arrays.hashCode(getCiFieldBlacklist());
        result = 31 * result + Arrays.hashCode(getReservedBytes());
        return result;
    }

    public boolean isNfcFastInstall() {
        return nfcFastInstall;
    }

    public boolean isUartSci() {
        return uartSci;
    }

    public boolean isNb1BusExtAntenna() {
        return nb1BusExtAntenna;
    }

    public boolean isQuietMode() {
        return quietMode;
    }

    public boolean isUploadAfterCollect() {
        return uploadAfterCollect;
    }

    /**
     * Writes the fields in the same order read consumes them, each boolean as one byte of 1 or 0
     * and each string padded or cut to 17 bytes, then flips the buffer so it reads from position 0
     * up to limit 56.
     */
    public ByteBuffer toByteBuffer() {
        final ByteBuffer buffer = ByteBuffer.allocate(totalSize);

        for (SettingField field : SettingField.values()) {
            switch (field) {
                case uploadAfterCollect:
                    if (isUploadAfterCollect()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;
                case nfcPassword:
                    // getBytes uses the platform default charset and Arrays.copyOf pads with zeros
                    // or truncates to 17 bytes, so "abc" becomes 3 bytes followed by 14 zeros and
                    // a 20-byte password keeps only its first 17.
                    if (getNfcPassword() != null) {
                        buffer.put(Arrays.copyOf(getNfcPassword().getBytes(), field.size));
                    } else {
                        buffer.put(new byte[field.size]);
                    }

                    break;

                case aesEncKey:
                    // Same zero padding and 17-byte truncation as the password; a null key writes
                    // 17 zero bytes.
                    if (getAesEncKey() != null) {
                        buffer.put(Arrays.copyOf(getAesEncKey().getBytes(), field.size));
                    } else {
                        buffer.put(new byte[field.size]);
                    }

                    break;

                case quietMode:
                    if (isQuietMode()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;

                case wmBusExtAntenna:
                    if (isWmBusExtAntenna()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;
                case nb1BusExtAntenna:
                    if (isNb1BusExtAntenna()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;
                case enableNfcFastInstall:
                    if (isNfcFastInstall()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;

                case enableUartSci:
                    if (isUartSci()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;
                case autostartAfterPoweOn:
                    if (isAutostartAfterPowerOn()) {
                        buffer.put((byte) 1);
                    } else {
                        buffer.put((byte) 0);
                    }
                    break;

                // Written as is with no resizing: an array that is not 4 bytes shifts every later
                // field, and the put throws BufferOverflowException once the total passes 56.
                case ciFieldBlacklist:
                    buffer.put(getCiFieldBlacklist());
                    break;
                // Also must be exactly 11 bytes, since it is the last field and fills the buffer
                // up to 56.
                case reservedBytes:
                    buffer.put(getReservedBytes());
                    break;
                // Writes zeros of the field's size for any constant without a case, so the offsets
                // of later fields stay correct.
                default:
                    buffer.put(new byte[field.getSize()]);
                    break;
            }
        }

        ((Buffer) buffer).flip();
        // The preceding flip sets the limit to 56 and the position to 0; calling it through Buffer
        // binds to Buffer.flip, which every runtime has, rather than the ByteBuffer override that
        // older runtimes lack.
        return buffer;
    }

    public boolean isWmBusExtAntenna() {
        return wmBusExtAntenna;
    }

    public void setAesEncKey(String aesEncKey) {
        this.aesEncKey = aesEncKey;
    }

    /**
     * Stored by reference without a length check; toByteBuffer needs exactly 4 bytes here.
     */
    public void setCiFieldBlacklist(byte[] ciFieldBlacklist) {
        this.ciFieldBlacklist = ciFieldBlacklist;
    }

    public void setAutostartAfterPowerOn(boolean autostartAfterPowerOn) {
        this.autostartAfterPowerOn = autostartAfterPowerOn;
    }

    public void setNfcFastInstall(boolean nfcFastInstall) {
        this.nfcFastInstall = nfcFastInstall;
    }

    public void setUartSci(boolean uartSci) {
        this.uartSci = uartSci;
    }

    public void setNb1BusExtAntenna(boolean nb1BusExtAntenna) {
        this.nb1BusExtAntenna = nb1BusExtAntenna;
    }

    public void setNfcPassword(String nfcPassword) {
        this.nfcPassword = nfcPassword;
    }

    public void setQuietMode(boolean quietMode) {
        this.quietMode = quietMode;
    }

    public void setUploadAfterCollect(boolean uploadAfterCollect) {
        this.uploadAfterCollect = uploadAfterCollect;
    }

    /**
     * Wire layout, where declaration order is byte order and size is the field width; read and
     * toByteBuffer both iterate values(), so adding, moving or resizing a constant changes
     * totalSize and every later offset, and needs a matching case in both switches.
     */
    private enum SettingField {
        uploadAfterCollect(1, ByteCodec::bytesToBoolean),
        nfcPassword(17, ByteCodec::bytesToString),
        aesEncKey(17, ByteCodec::bytesToString),
        quietMode(1, ByteCodec::bytesToBoolean),
        wmBusExtAntenna(1, ByteCodec::bytesToBoolean),
        nb1BusExtAntenna(1, ByteCodec::bytesToBoolean),
        enableNfcFastInstall(1, ByteCodec::bytesToBoolean),
        enableUartSci(1, ByteCodec::bytesToBoolean),
        ciFieldBlacklist(4, ByteCodec::bytesToInt),
        autostartAfterPoweOn(1, ByteCodec::bytesToBoolean),
        reservedBytes(11, null);

        /**
         * Turns a field's bytes into its value type; null means read keeps the bytes raw.
         */
        private final ByteDecoder<byte[], Serializable> converter;
        private final int size;

        SettingField(int size, ByteDecoder<byte[], Serializable> converter) {
            this.size = size;
            this.converter = converter;
        }

        /**
         * Sums the sizes of all constants; DeviceSettings.totalSize holds the result.
         */
        public static int totalSize() {
            int totalSize = 0;
            for (SettingField field : values()) {
                totalSize += field.getSize();
            }
            return totalSize;
        }

        public int getSize() {
            return size;
        }
    }
}

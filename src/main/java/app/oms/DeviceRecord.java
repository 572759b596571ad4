package app.oms;

import app.deviceid.DeviceTag;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Objects;

import model.ConfigData;
import function.ByteDecoder;

/**
 * DeviceRecord class providing static methods regarding a complete
 * record with information about the device itself and its OMS_CONFIG.
 * Every implementation of DeviceRecord should override equals() and hashcode().
 * A DeviceRecord represents a copy of the information written in
 * the EPROM of the UMF_Dev and is only updated after every programming
 * activity.
 */
public class DeviceRecord implements ConfigData {
    /**
     * DeviceTag.TAG_LENGTH plus OmsConfig.totalLength bytes, with the device tag first.
     */
    public static final int totalLength = RecordPart.totalLength();
    private OmsConfig omsConfig; // this is the omsConfig written in the EPROM
    private DeviceTag deviceInfo;

    /**
     * Reads from the buffer's current position and advances it by totalLength. Fewer remaining
     * bytes throws BufferUnderflowException. A null buffer gives null.
     */
    public static DeviceRecord fromBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        DeviceRecord record = new DeviceRecord();
        for (RecordPart p: RecordPart.values()) {
            byte[] b = new byte[p.getLength()];
            buffer.get(b);
            Object t = p.parse(b);
            switch (p) {
                case deviceInfo:
                    record.setDeviceInfo((DeviceTag) t);
                    break;
                case omsConfig:
                    record.setOmsConfig((OmsConfig) t);
                    break;
                default:
                    break;
            }
        }
        return record;
    }

    /**
     * Use this method to check if user input is a valid hex byte
     * @param input string to examine
     * @return true if input is a valid hex byte, else false
     */
    public static boolean isHexByte(String input) {
        // matches() needs the whole string to match, so this accepts exactly two hex digits
        // without a prefix such as 0x.
        return input.matches("[0-9a-fA-F]{2}");
    }

    /**
     * Use this method to check if an eight-digit-number is entered
     * @param input string to examine
     * @return true if input is an eight-digit-number, else false
     */
    public static boolean isEightDigitNumber(String input) {
        // Eight digits only: Integer.parseInt alone would also take a sign, as in "-1234567".
        if (input.matches("[0-9]{8}")) {
            try {
                Integer.parseInt(input);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Use this method to check if a 3 letter code is entered
     * @param input string to examine
     * @return true if input has exactly 3 upper case letters, else false
     */
    public static boolean isThreeLetterCode(String input) {
        return input.matches("[A-Z]{3}");
    }

    /**
     * Use this method to check if a nibble is entered
     * @param input value to examine
     * @return true if 0 <= input <= 15, else false
     */
    public static boolean isValidNibble(int input) {
        return input >= 0 && input <= 15;
    }

    /**
     * Creates a new {@link DeviceRecord} with ByteBuffer from {@link #toBuffer()}
     */
    @Override
    public DeviceRecord clone(){
        // Round-trips through the byte form, so the copy holds only what serializes: ints cut to
        // one byte, and null enums replaced by their fallback constants. Both parts must be
        // non-null.
        return DeviceRecord.fromBuffer(toBuffer());
    }

    /**
     * You should override getDeviceInfo, in a way that validation of deviceInfo takes place.
     * This is useful within {@link #equals(Object)}
     * @return the device information of this {@link DeviceRecord}
     */
    public DeviceTag getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * @return the {@link OmsConfig} of the {@link DeviceRecord}
     */
    public OmsConfig getOmsConfig() {
        return omsConfig;
    }

    /**
     * @return a copy of this record
     */
    @Override
    public ConfigData copy() {
        return clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceRecord)) {
            return false;
        }
        DeviceRecord other = (DeviceRecord) obj;
        // Objects.equals treats two null parts as equal.
        return
                Objects.equals(other.getDeviceInfo(), this.getDeviceInfo()) &&
                Objects.equals(other.getOmsConfig(), this.getOmsConfig());
    }

    public void setDeviceInfo(DeviceTag deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setOmsConfig(OmsConfig omsConfig) {
        this.omsConfig = omsConfig;
    }

    /**
     * @return sorted byte array with deviceTag and omsConfig
     */
    @Override
    public ByteBuffer toBuffer() {
        // Each part's buffer comes back flipped, so put copies all of its bytes in RecordPart
        // order. A null part throws NullPointerException.
        ByteBuffer buf = ByteBuffer.allocate(totalLength);
        for(RecordPart p : RecordPart.values()) {
            switch(p){
                case deviceInfo:
                    buf.put(getDeviceInfo().toBuffer());
                    break;
                case omsConfig:
                    buf.put(getOmsConfig().toByteBuffer());
                    break;
                default:
                    break;
            }
        }
        buf.flip();
        return buf;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Requires both parts to be non-null.
        result = 31 * result + getDeviceInfo().hashCode();
        result = 31 * result + getOmsConfig().hashCode();
        return result;
    }

    @Override
    public boolean isExpertMode() {
       return false;
    }


    /**
     * Declaration order sets the byte layout used by fromBuffer and toBuffer.
     */
    public enum RecordPart {
        deviceInfo(DeviceTag.TAG_LENGTH, DeviceTag::fromBytes),
        omsConfig(OmsConfig.totalLength, OmsConfig::fromBytes);

        private final ByteDecoder<byte[], Serializable> parser;
        private final int length;

        RecordPart(int length, ByteDecoder<byte[], Serializable> parser){
            this.length = length;
            this.parser = parser;
        }

        public Serializable parse(byte[] input) {
            return parser.decode(input);
        }

        public int getLength() {
            return length;
        }
        public static int totalLength() {
            int l = 0;
            for (RecordPart p : values()) {
                l += p.getLength();
            }
            return l;
        }
    }
}

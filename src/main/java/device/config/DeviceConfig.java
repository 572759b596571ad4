/*
 * Holds the baud rate, AES key string and two raw byte areas of a device configuration, and
 * converts them to and from its fixed binary image. ConfigField gives each area's size and decoder
 * in image order. fromBuffer reads the areas in that order into a new instance, and toBuffer
 * writes them back in the same order, so the two round-trip a valid image. equals and hashCode
 * cover the same four fields, which lets a decoded configuration be compared with an edited one.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import function.ByteDecoder;
import util.ByteCodec;

/**
 * L-Bus settings: a fixed-size binary image laid out in ConfigField declaration order:
 * 4 + 17 + 3 + 16 = 40 bytes.
 */
public class DeviceConfig implements Serializable
{
    /**
     * Declaration order fixes the offsets: baudrate at 0, aesEncKey at 4, padding at 21,
     * reservedBytes at 24. Fields with a null parser are kept as raw bytes.
     */
    private enum ConfigField
    {
        baudrate(4, ByteCodec::bytesToInt),
        aesEncKey(17, ByteCodec::bytesToString),

        padding(3, null),
        reservedBytes(16, null);

        private final int                                 size;
        private final ByteDecoder<byte[], Serializable> parser;

        ConfigField(int size, ByteDecoder<byte[], Serializable> parser)
        {
            this.size = size;
            this.parser = parser;
        }

        public int getSize()
        {
            return size;
        }

        public static int totalSize()
        {
            int sum = 0;
            for(ConfigField field: ConfigField.values())
                sum += field.getSize();
            return sum;
        }
    }

    /**
     * Both arrays start zero-filled at their field size, so toBuffer on a new instance still
     * writes exactly CONFIG_SIZE bytes.
     */
    private        byte[]                   reservedBytes = new byte[ConfigField.reservedBytes.size];
    private        byte[]                   padding = new byte[ConfigField.padding.size];
    private        String                   aesEncKey = "";
    private        BaudRate   baudRate  = BaudRate._115200;

    public static final int    CONFIG_SIZE = ConfigField.totalSize();

    //*********** Static methods ********************************************************************************************************/

    /**
     * Creator from buffer
     * @param buffer    source buffer
     * @return L-Bus configuration struct
     */
    public static DeviceConfig fromBytes(byte[] buffer)
    {
        // ByteBuffer.wrap throws NullPointerException on a null array, so the null check in
        // fromBuffer only covers a null ByteBuffer.
        return fromBuffer(ByteBuffer.wrap(buffer));
    }

    /**
     * Creator from ByteS
     * @param bytes   source bytes
     * @return L-Bus configuration struct, or null for a null buffer
     */
    public static DeviceConfig fromBuffer(ByteBuffer bytes)
    {
        if(bytes == null)
            return null;
        DeviceConfig config = new DeviceConfig();
        // Reads from the buffer's current position without a length check: fewer than 40 remaining
        // bytes makes get throw BufferUnderflowException, and any bytes past the first 40 are left
        // unread.
        for(ConfigField field: ConfigField.values())
        {
            byte[] buffer = new byte[field.getSize()];
            bytes.get(buffer);
            Serializable value = null;
            if(field.parser != null)
                value = field.parser.decode(buffer);
            switch(field)
            {
                case baudrate:
                    // Both a missing value and an unlisted rate such as 250 end up as 115200.
                    config.setBaudRate(value != null? BaudRate.fromValue((int)value): BaudRate._115200);
                    break;
                case aesEncKey:
                    // The cast needs the aesEncKey parser to return a String or null.
                    config.setAesEncKey((String)value);
                    break;
                case padding:
                    // Stores the array just allocated for this field, so each instance owns its
                    // bytes and they reach toBuffer unchanged.
                    config.setPadding(buffer);
                    break;
                case reservedBytes:
                    config.setReservedBytes(buffer);
                    break;
            }
        }
        return config;
    }

    public ByteBuffer toBuffer()
    {
        ByteBuffer bytes = ByteBuffer.allocate(CONFIG_SIZE);
        for(ConfigField field: ConfigField.values())
        {
            switch(field)
            {
                case baudrate:
                    // Arrays.copyOf forces exactly 4 bytes whatever length intToBytes returns,
                    // cutting extra bytes or padding with zeros.
                    bytes.put(Arrays.copyOf(ByteCodec.intToBytes(getBaudRate().code), field.getSize()));
                    break;
                case aesEncKey:
                    if(getAesEncKey() != null)
                        bytes.put(Arrays.copyOf(getAesEncKey().getBytes(), field.getSize()));
                    else
                        bytes.put(new byte[field.getSize()]);
                    break;
                case padding:
                    // Written as stored; the length matches the field size because these arrays
                    // are set only by fromBuffer or by the sized defaults.
                    bytes.put(getPadding());
                    break;
                case reservedBytes:
                    bytes.put(getReservedBytes());
                    break;
                default:
                    // Taken only by a field without its own case above, and keeps the image at
                    // full length by writing zeros.
                    bytes.put(new byte[field.getSize()]); //fill with zeroes
                    break;
            }
        }
        ((Buffer) bytes).flip();
        return bytes;
    }
    
    //**************** Getters & setters ******************************************************************************************************/

    private byte[] getPadding()
    {
        return padding;
    }

    private byte[] getReservedBytes()
    {
        return reservedBytes;
    }

    private void setPadding(byte[] padding)
    {
        this.padding = padding;
    }

    private void setReservedBytes(byte[] reservedBytes)
    {
        this.reservedBytes = reservedBytes;
    }

    public String getAesEncKey()
    {
        return aesEncKey;
    }

    public BaudRate getBaudRate()
    {
        return baudRate;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof DeviceConfig))
            return false;
        DeviceConfig config = (DeviceConfig)o;
        // Baud rates compare by identity as enum constants, the key through Objects.equals so two
        // null keys match, and the byte areas by content.
        return config.getBaudRate() == baudRate &&
               Objects.equals(config.getAesEncKey(), aesEncKey) &&
               Arrays.equals(config.getPadding(), getPadding()) &&
               Arrays.equals(config.getReservedBytes(), getReservedBytes());
    }

    public void setAesEncKey(String aesEncKey)
    {
        this.aesEncKey = aesEncKey;
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals, so equal configurations hash alike; the rate alone
        // gives 31 * 17 + 115200 = 115727 before the key is mixed in.
        int result = 17;
        result = 31 * result + getBaudRate().code;
        result = 31 * result + Objects.hashCode(getAesEncKey());
        result = 31 * result + Arrays.hashCode(getPadding());
        result = 31 * result + Arrays.hashCode(getReservedBytes());
        return result;
    }

    public void setBaudRate(BaudRate baudRate)
    {
        this.baudRate = baudRate;
    }

    //********** Inner classes **************************************************************************************************************/
    
    public enum BaudRate
    {
        _300(300),
        _600(600),
        _1200(1200),
        _2400(2400),
        _4800(4800),

        _9600(9600),
        _14400(14400),
        _19200(19200),
        _28800(28800),
        _38400(38400),
        _56000(56000),

        _57600(57600),
        _115200(115200),
        _128000(128000),
        _256000(256000);

        /**
         * The rate in bits per second, which is also the number toBuffer writes.
         */
        private final int code;

        BaudRate(int code)
        {
            this.code = code;
        }

        // unknown values fall back to 115200
        public static BaudRate fromValue(int code)
        {
            for(BaudRate rate: values())
                if(rate.code == code)
                    return rate;
            return _115200;
        }

        /**
         * One decimal string per constant in declaration order, 15 in all from "300" to "256000",
         * so index i matches values()[i].
         */
        public static String[] getValueStrings()
        {
            String[] result = new String[values().length];
            for(int i = 0; i < values().length; i++)
                result[i] = String.valueOf(values()[i].code);
            return result;
        }
    }
}

/*
 * One-byte device-type field written as two hex digits, with "??" as the wildcard for byte 0xff.
 */
package app.deviceid;

import java.util.Arrays;

public class DeviceTypeField extends BaseField
{
    public static final DeviceTypeField UNKNOWN_DEVICE_TYPE = new DeviceTypeField(HexUtil.repeat("?", 2));

    public DeviceTypeField()
    {
    }

    public DeviceTypeField(String value)
    {
        super(value);
    }

    public DeviceTypeField(byte[] bytes)
    {
        super(bytes);
    }

    public static DeviceTypeField fromBytes(byte[] bytes)
    {
        return new DeviceTypeField(bytes);
    }

    @Override
    public int getByteSize()
    {
        return 1;
    }

    @Override
    protected String getPattern()
    {
        return "^([a-fA-F0-9]{2}|\\?{2})$";
    }

    @Override
    protected int getStringLength()
    {
        return 2;
    }

    @Override
    protected String bytesToString(byte[] bytes)
    {
        if (Arrays.equals(bytes, wildcardBytes()))
        {
            return wildcardString();
        }

        // %X prints a negative byte as its unsigned value, so byte 0x0A gives "0A" and 0xFE gives
        // "FE".
        return String.format("%02X", bytes[0]);
    }

    public byte[] toBytes()
    {
        if (wildcardString().equals(this.value))
        {
            return wildcardBytes();
        }

        // High digit times 16 plus low digit, so "0A" gives 0*16 + 10 = 10. "FF" gives 0xff, the
        // wildcard byte, which reads back as "??".
        return new byte[]
                {
                        (byte) ((Character.digit(this.value.charAt(0), 16) << 4)
                        + Character.digit(this.value.charAt(1), 16))
                };
    }
}

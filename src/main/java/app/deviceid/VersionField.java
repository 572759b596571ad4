/*
 * One-byte version field written as two hex digits, with "??" as the wildcard for byte 0xff.
 */
package app.deviceid;

import java.util.Arrays;

public class VersionField extends BaseField
{
    public static final VersionField UNKNOWN_VERSION = new VersionField(HexUtil.repeat("?", 2));

    public VersionField()
    {
    }

    public VersionField(String value)
    {
        super(value);
    }

    public VersionField(byte[] bytes)
    {
        super(bytes);
    }

    public static VersionField fromBytes(byte[] bytes)
    {
        return new VersionField(bytes);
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
        // Masking with 0xFF and casting back to byte leaves the value unchanged. %02X then prints
        // it unsigned, so 0x9C gives "9C".
        byte firstByte = (byte) (bytes[0] & 0xFF);
        return String.format("%02X", firstByte);
    }

    public byte[] toBytes()
    {
        if (wildcardString().equals(this.value))
        {
            return wildcardBytes();
        }
        // "1f" gives 1*16 + 15 = 0x1F, since Character.digit accepts either case. "FF" writes the
        // wildcard byte and reads back as "??".
        return new byte[] {
                (byte) ((Character.digit(this.value.charAt(0), 16) << 4) + Character.digit(this.value.charAt(1), 16)) };
    }
}

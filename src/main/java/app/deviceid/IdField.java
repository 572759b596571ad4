/*
 * Four-byte ID field written as eight decimal digits, with eight '?' as the wildcard for four 0xff
 * bytes. Text and bytes convert through HexUtil.
 */
package app.deviceid;

import java.util.Arrays;

public class IdField extends BaseField
{
    public static final IdField UNKNOWN_ID = new IdField(HexUtil.repeat("?", 8));

    public IdField()
    {
    }

    public IdField(String value)
    {
        super(value);
    }

    public IdField(byte[] bytes)
    {
        super(bytes);
    }

    public static BaseField fromBytes(byte[] bytes)
    {
        return new IdField(bytes);
    }

    @Override
    public int getByteSize()
    {
        return 4;
    }

    @Override
    protected String getPattern()
    {
        return "^([0-9]{8}|\\?{8})$";
    }

    @Override
    protected int getStringLength()
    {
        return 8;
    }

    @Override
    protected String bytesToString(byte[] bytes)
    {
        if (Arrays.equals(bytes, wildcardBytes()))
        {
            return wildcardString();
        }

        // Non-wildcard bytes are reversed first, so the last byte becomes the first two digits.
        return HexUtil.toHexString(bytes);
    }

    public byte[] toBytes()
    {
        if (wildcardString().equals(this.value))
        {
            return wildcardBytes();
        }

        byte[] bytes = HexUtil.fromHexString(this.value);

        // Keeps exactly four bytes: "1234" gives {0x34,0x12}, zero-padded to {0x34,0x12,0,0},
        // while "12345678" gives {0x78,0x56,0x34,0x12}.
        return Arrays.copyOfRange(bytes, 0, 4);
    }
}

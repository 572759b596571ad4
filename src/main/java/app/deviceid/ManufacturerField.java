/*
 * Manufacturer field holding three letters packed as 5-bit codes into two bytes, with "???" as the
 * wildcard for two 0xff bytes.
 */
package app.deviceid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ManufacturerField extends BaseField
{
    public static final ManufacturerField UNKNOWN_MANUFACTURER =
            new ManufacturerField(HexUtil.repeat("?", 3));

    public ManufacturerField() { }

    public ManufacturerField(String value)
    {
        super(value);
    }

    public ManufacturerField(byte[] bytes)
    {
        super(bytes);
    }

    public static ManufacturerField fromBytes(byte[] bytes)
    {
        return new ManufacturerField(bytes);
    }

    @Override
    public int getByteSize()
    {
        return 2;
    }

    @Override
    protected String getPattern()
    {
        return "^([A-Za-z]{3}|\\?{3})$";
    }

    @Override
    protected int getStringLength()
    {
        return 3;
    }

    @Override
    protected String bytesToString(byte[] bytes)
    {
        if (Arrays.equals(bytes, wildcardBytes()))
        {
            return wildcardString();
        }

        // three 5-bit letter codes packed into two bytes
        byte firstByte = (byte) ((bytes[1] & 0b1111100) >>> 2);
        // Bytes {0x43, 0x04} decode to codes 1, 2 and 3, which is "ABC". The first code is bits
        // 6-2 of bytes[1], the second joins bits 1-0 of bytes[1] with bits 7-5 of bytes[0], and
        // the third is bits 4-0 of bytes[0].
        byte secondByte = (byte) ((bytes[1] & 0x03) << 3 | (bytes[0] & 0b11100000) >>> 5);
        byte thirdByte = (byte) (bytes[0] & 0x1F);

        // shift each code into the US-ASCII letter range
        byte[] byteArr = new byte[] { (byte) (firstByte + 64),
                (byte) (secondByte + 64), (byte) (thirdByte + 64) };

        return new String(byteArr, StandardCharsets.US_ASCII);
    }

    public byte[] toBytes()
    {
        byte[] bytes = new byte[2];

        if (wildcardString().equals(this.value))
        {
            return wildcardBytes();
        }

        byte[] asciiBytes = this.value.getBytes(StandardCharsets.US_ASCII); 

        // Subtraction binds tighter than &, so each letter minus 64 is masked to 5 bits. For
        // "ABC", bytes[1] = 1<<2 | 0 = 4 and bytes[0] = 2<<5 | 3 = 0x43. Lowercase letters lose
        // bit 5 under the mask, so "abc" packs the same as "ABC".
        bytes[1] = (byte) ((asciiBytes[0] - 64 & 0x1F) << 2 | (asciiBytes[1] - 64 & 0x18) >>> 3);
        bytes[0] = (byte) ((asciiBytes[1] - 64 & 0x07) << 5 | asciiBytes[2] - 64 & 0x1F);

        return bytes;
    }
}

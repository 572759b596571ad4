/*
 * Converts between byte arrays and digit strings with the least significant byte first: text is
 * written from the last byte to the first, and parsing reverses the bytes back.
 */
package app.deviceid;

public class HexUtil
{
    public static String toHexString(byte[] bytes)
    {
        // {0x78,0x56,0x34,0x12} reverses to {0x12,0x34,0x56,0x78} and prints "12345678". Each
        // nibble is written as its decimal number.
        byte[] reversed = reverse(bytes);
        StringBuilder sb = new StringBuilder();
        for(byte b: reversed) {
            sb.append(toHexDigit((byte) ((b & 0xf0) >> 4)));
            sb.append(toHexDigit((byte) (b & 0x0f)));
        }
        return sb.toString();
    }

    private static String toHexDigit(byte b) {
        return String.valueOf(b);
    }

    private static byte digitToByte(char c) {
        return Byte.parseByte(String.valueOf(c));
    }

    static byte[] reverse(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        byte[] ret = new byte[bytes.length];
        for(int i=0, j=bytes.length-1; i<ret.length;i++, j--)
        {
            ret[i] = bytes[j];
        }
        return ret;
    }

    public static String repeat(String elem, int times)
    {
        // Builds a char array of times NUL characters and replaces each with elem. A count of 0
        // gives "", and a negative count throws NegativeArraySizeException.
        return new String(new char[times]).replace("\0", elem);
    }

    static byte[] fromHexString(String value)
    {
        if (value.length() % 2 != 0)
        {
            // Pads odd-length text on the left, so "123" parses as "0123". Characters other than
            // decimal digits throw NumberFormatException.
            value = "0" + value;
        }

        byte[] out = new byte[value.length() / 2];

        for (int i = 0; i < value.length() / 2; i++)
        {
            // use 0xf to fill leftmost bits with 0
            out[i] = (byte) ((digitToByte(value.charAt(i * 2)) & 0xf) << 4
                    | digitToByte(value.charAt(i * 2 + 1)));
        }

        return reverse(out);
    }
}

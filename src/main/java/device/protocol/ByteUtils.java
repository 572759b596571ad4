/*
 * Static conversions between hex text, byte arrays and ints; multi-byte integers are
 * little-endian, and reverse turns big-endian bytes such as hexToBytes output into that order.
 */
package device.protocol;

public class ByteUtils {

    public static byte[] hexToBytes(String hexStr) {
        // Any character outside 0-9, a-f and A-F returns null, and so does an empty string, since
        // the pattern needs at least one digit.
        if (!hexStr.matches("[0-9a-fA-F]+")) {
            return null;
        }

        // An odd digit count gets a leading zero, so "abc" becomes "0abc" and decodes to {0x0A,
        // 0xBC}.
        if (hexStr.length() % 2 != 0) {
            hexStr = '0' + hexStr;
        }

        final int stringLength = hexStr.length();
        byte[] bytes = new byte[stringLength / 2];

        for (int i = 0; i < stringLength / 2; i++) {
            String hexString = hexStr.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(hexString, 16);
        }
        return bytes;
    }

    public static byte[] reverse(byte[] bytes) {
        if (bytes == null)
            return null;

        int length = bytes.length;
        byte[] bytesReverse = new byte[length];

        for (int index = 0, j = bytes.length - 1; index < length; index++, j--) {
            bytesReverse[index] = bytes[j];
        }

        return bytesReverse;
    }

    public static Integer bytesToInt(byte[] bytes) {
        int res = 0;

        // Reads little-endian with at most four bytes; longer input returns 0, and {0x34, 0x12}
        // gives 0x1234.
        if (bytes.length > 4) {
            return 0;
        }

        for (int i = 0; i < bytes.length; i++) {
            res |= (bytes[i] & 0xff) << (i * 8);
        }
        return res;
    }

    public static byte[] intToBytes(int requested) {
        int size;

        // Finds the highest non-zero byte, so 0x1234 stops at size 1, becomes 2 and yields {0x34,
        // 0x12}; zero yields an empty array.
        for (size = 3; size > -1; size--)
            if ((requested >>> (size * 8)) > 0) {
                size++;
                break;
            }
        // no non-zero byte found
        if (size < 0) {
            size = 0;
        }
        byte[] arr = new byte[size];

        if (requested <= Math.pow(2, size * 8) && requested >= 0) {
            for (int i = 0; i < arr.length; i++)
                arr[i] = (byte) (requested >>> (8 * i));
        }

        return arr;
    }
}

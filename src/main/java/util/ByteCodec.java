/*
 * Static helpers turn the device's little-endian byte fields into Integer, Long, Boolean and
 * String values, and turn numbers back into little-endian arrays of a given length. Every integer
 * decoder goes through bytesToLong and every encoder through longToBytes, so byte order is set in
 * those two places only. A null array fails with NullPointerException in each decoder.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Little-endian conversions between the device's byte fields and their values. The decoders fit
 * function.ByteDecoder&lt;byte[], Serializable&gt; as method references.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    /** Unsigned little-endian value of up to 4 bytes (4 bytes may come out negative as an int). */
    public static Integer bytesToInt(byte[] bytes) {
        // Narrowing keeps only the low 32 bits, so a field longer than 4 bytes loses its upper
        // bytes, and {0xFF,0xFF,0xFF,0xFF} gives -1.
        return (int) bytesToLong(bytes).longValue();
    }

    /** Little-endian value of the field, sign-extended from its top bit. */
    public static Integer bytesToSignedInt(byte[] bytes) {
        int bits = Math.min(bytes.length, 4) * 8;
        int value = bytesToInt(bytes);
        // Shifting the field's top bit up to bit 31 and back down with the arithmetic >> copies
        // that bit into the upper bits. For example, {0xFE,0xFF} reads 65534, bits is 16, and
        // (65534 << 16) >> 16 is -2. Empty fields and fields of 4 or more bytes skip the shift.
        return bits == 0 || bits == 32 ? value : (value << (32 - bits)) >> (32 - bits);
    }

    /** Unsigned little-endian value of up to 8 bytes. */
    public static Long bytesToLong(byte[] bytes) {
        long value = 0L;
        // Byte i lands at bit 8*i, and & 0xFFL stops a negative byte from setting higher bits;
        // bytes after the eighth are ignored.
        for (int i = 0; i < Math.min(bytes.length, 8); i++)
            value |= (bytes[i] & 0xFFL) << (8 * i);
        return value;
    }

    /** True when any bit of the field is set. */
    public static Boolean bytesToBoolean(byte[] bytes) {
        for (byte b : bytes)
            if (b != 0)
                return true;
        return false;
    }

    /** UTF-8 text up to the first zero byte. */
    public static String bytesToString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0)
            end++;
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /** The signed little-endian value of the field as decimal text. */
    public static String decodeShortAsString(byte[] bytes) {
        return String.valueOf(bytesToSignedInt(bytes));
    }

    /** A copy of the field's bytes. */
    public static byte[] decodeRaw(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length);
    }

    /** Two upper-case hex digits. */
    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** The 4 little-endian bytes of the value; Arrays.copyOf(.., n) keeps its n low bytes. */
    public static byte[] intToBytes(int value) {
        return longToBytes(value & 0xFFFFFFFFL, 4);
    }

    /** The value as length little-endian bytes. */
    public static byte[] intToSizedBytes(int value, int length) {
        // The int is sign-extended to long, so intToSizedBytes(-1, 6) gives six 0xFF bytes.
        return longToBytes(value, length);
    }

    /** The value as length little-endian bytes. */
    public static byte[] longToBytes(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length && i < 8; i++)
            bytes[i] = (byte) (value >>> (8 * i));
        return bytes;
    }
}

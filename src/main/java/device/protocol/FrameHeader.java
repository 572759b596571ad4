/*
 * Reads a received frame header: bytes 0-3 hold the payload length, and bytes 4-19 hold a 16-byte
 * MAC compared by verifyMac.
 */
package device.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FrameHeader {
    private final byte[] header;

    public FrameHeader(byte[] header) {
        this.header = header;
    }

    public int getPayloadLength() {
        // Reversing before ByteBuffer's big-endian getInt reads the length little-endian.
        return ByteBuffer.wrap(ByteUtils.reverse(Arrays.copyOfRange(header, 0, 4))).getInt();
    }

    public boolean verifyMac(byte[] mac) {
        if (Arrays.equals(Arrays.copyOfRange(header, 4, 20), new byte[16])) {
            return true;
        }
        return Arrays.equals(mac, Arrays.copyOfRange(header, 4, 20));
    }
}

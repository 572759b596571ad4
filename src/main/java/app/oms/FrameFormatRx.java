package app.oms;

import java.nio.ByteBuffer;

/**
 * Enum fFormatRx specifies if an OMS slave shall transfer messages received on A,
 * B or on both links to the application layer.
 */
public enum FrameFormatRx {
    A(0x01),
    B(0x02),
    A_B(0x03);

    final int code;

    FrameFormatRx(int code) {
        this.code = code;
    }

    /**
     * Reads only the first byte. Unknown codes fall back to A, and an empty array throws.
     */
    public static FrameFormatRx fromBytes(byte[] code) {
        for (FrameFormatRx c : FrameFormatRx.values()) {
            if (c.code == code[0]) {
                return c;
            }
        }
        return A;
    }
    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.wrap(new byte[1]);
        bb.put((byte) code);
        return bb.array();
    }
}

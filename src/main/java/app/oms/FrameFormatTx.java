/*
 * Converts the transmit frame format between the enum constants A and B and their one-byte codes 1
 * and 2, in both directions.
 */
package app.oms;

import java.nio.ByteBuffer;

public enum FrameFormatTx {
    A(1),
    B(2);

    FrameFormatTx(int code) {
        this.code = code;
    }

    public static FrameFormatTx fromBytes(byte[] code) {
        for (FrameFormatTx c : FrameFormatTx.values()) {
            if (c.getCode() == code[0]) {
                return c;
            }
        }
        // Unknown codes, such as 0 or 3, fall back to A.
        return A;
    }

    final int code;

    public int getCode() {
        return code;
    }

    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.wrap(new byte[1]);
        bb.put((byte) code);
        return bb.array();
    }
}

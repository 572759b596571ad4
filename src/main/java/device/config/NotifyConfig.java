/*
 * Holds a notification configuration record and converts it to and from a fixed 32-byte layout.
 * NotifyField lists the fields in wire order with their byte lengths and decoders. fromBuffer
 * walks that list, reading each slice and routing the decoded value to a setter; toBuffer walks
 * the same list and writes each value back, so both directions share one layout. The three
 * reserved arrays are carried through as raw bytes, so a record read from bytes is written back
 * with them intact. Static validators check user-entered strings against the timeout and lifetime
 * ranges.
 */
package device.config;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import function.ByteDecoder;
import util.ByteCodec;

public class NotifyConfig implements Serializable {

    // region Fields + Length
    public final static int totalSize = NotifyField.totalLength();
    private int idleTime = 0;
    private boolean notifyWithAcknowledge = false;
    private int notifyRetryCount = 0;
    private int notifyTimeout = 0;
    private int lifeTime = 0;

    /**
     * Sized from the enum so a freshly constructed instance serializes to the full 32 bytes; a
     * setter given an array of another length changes how many bytes toBuffer writes.
     */
    private byte[] reserved1 = new byte[NotifyField.reserved1.length];
    private byte[] reserved2 = new byte[NotifyField.reserved2.length];
    private byte[] reserved3 = new byte[NotifyField.reserved3.length];
    // endregion

    public static NotifyConfig fromBytes(byte[] response) {
        // ByteBuffer.wrap starts at index 0 of the array, and only the first 32 bytes are read;
        // any bytes after them are ignored.
        return fromBuffer(ByteBuffer.wrap(response));
    }

    /**
     * Reads one slice per NotifyField in declaration order, so the buffer needs at least 32 bytes
     * remaining from its position, or get throws BufferUnderflowException. Offsets: idleTime 0-3,
     * acknowledge flag 4, retry count 5, timeout 6, reserved1 7, lifeTime 8-11, reserved2 12-15,
     * reserved3 16-31.
     */
    private static NotifyConfig fromBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        NotifyConfig notifyConfig = new NotifyConfig();
        for (NotifyField field : NotifyField.values()) {
            byte[] rawValue = new byte[field.length];
            buffer.get(rawValue);
            // Stays null for the reserved fields, which have no parser; those keep the raw slice
            // instead.
            Object parsedValue = null;
            if (field.parser != null) {
                parsedValue = field.parser.decode(rawValue);
            }
            switch (field) {
                case idleTime:
                    // A null decode result falls back to 0 (false for the acknowledge flag)
                    // instead of failing the cast.
                    notifyConfig.setIdleTime(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case notifyWithAcknowledge:
                    notifyConfig.setNotifyWithAcknowledge(parsedValue != null && (Boolean) parsedValue);
                    break;
                case notifyRetryCount:
                    notifyConfig.setNotifyRetryCount(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case notifyTimeout:
                    notifyConfig.setNotifyTimeout(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case lifeTime:
                    notifyConfig.setLifeTime(parsedValue != null ? (Integer) parsedValue : 0);
                    break;
                case reserved1:
                    notifyConfig.setReserved1(rawValue);
                    break;
                case reserved2:
                    notifyConfig.setReserved2(rawValue);
                    break;
                case reserved3:
                    notifyConfig.setReserved3(rawValue);
                    break;

            }
        }
        return notifyConfig;
    }

    //Validation methods
    public static boolean isValidNotifyTimeout(final String notifyTimeout) {
        int nTimeout;
        try {
            nTimeout = Integer.parseInt(notifyTimeout);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        // Bounds are inclusive: "1" and "300" pass, "0" and "301" fail. Null or non-numeric text
        // makes parseInt throw, and the method then prints the trace and returns false.
        return nTimeout >= 1 && nTimeout <= 300;
    }

    public static boolean isValidLifeTime(final String lifeTimeString) {
        int lifeTime;
        try {
            lifeTime = Integer.parseInt(lifeTimeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        // Inclusive range from 20 to 31536000: "19" fails and "20" passes.
        return lifeTime >= 20 && lifeTime <= 31536000;
    }

    //Getters
    public int getIdleTime() {
        return idleTime;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    /**
     * Compares the five scalar fields by value and the reserved arrays by content, the same fields
     * hashCode mixes in.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof NotifyConfig)) return false;
        final NotifyConfig other = (NotifyConfig) o;
        return getIdleTime() == other.getIdleTime() && isNotifyWithAcknowledge() == other.isNotifyWithAcknowledge() && getNotifyRetryCount() == other.getNotifyRetryCount() && getNotifyTimeout() == other.getNotifyTimeout() && getLifeTime() == other.getLifeTime() && Arrays.equals(getReserved1(), other.getReserved1()) && Arrays.equals(getReserved2(), other.getReserved2()) && Arrays.equals(getReserved3(), other.getReserved3());
    }

    public int getNotifyRetryCount() {
        return notifyRetryCount;
    }

    public int getNotifyTimeout() {
        return notifyTimeout;
    }

    public byte[] getReserved1() {
        return reserved1;
    }

    /**
     * Arrays.hashCode hashes the reserved arrays by content, so instances that are equal under
     * equals also hash the same.
     */
    public int hashCode() {
        int result = Objects.hash(getIdleTime(), isNotifyWithAcknowledge(), getNotifyRetryCount(), getNotifyTimeout(), getLifeTime());
        result = 31 * result + Arrays.hashCode(getReserved1());
        result = 31 * result + Arrays.hashCode(getReserved2());
        result = 31 * result + Arrays.hashCode(getReserved3());
        return result;
    }

    public byte[] getReserved2() {
        return reserved2;
    }

    public byte[] getReserved3() {
        return reserved3;
    }

    public boolean isNotifyWithAcknowledge() {
        return notifyWithAcknowledge;
    }

    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    public void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }

    /**
     * Writes fields in the same NotifyField order that fromBuffer reads. Arrays.copyOf sizes each
     * integer to exactly its field length, truncating or zero-padding whatever
     * ByteCodec.intToBytes returns; the acknowledge flag is a single 1 or 0 byte. The closing flip
     * sets the limit to the bytes written and the position to 0, so callers read from the start.
     * The cast binds the call to Buffer.flip rather than to a covariant ByteBuffer override.
     */
    public ByteBuffer toBuffer() {
        final ByteBuffer buf = ByteBuffer.allocate(totalSize);
        for (NotifyField f : NotifyField.values()) {
            switch (f) {
                case idleTime:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getIdleTime()), f.length));
                    break;
                case notifyWithAcknowledge:
                    buf.put(isNotifyWithAcknowledge() ? (byte) 1 : (byte) 0);
                    break;
                case notifyRetryCount:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getNotifyRetryCount()), f.length));
                    break;
                case notifyTimeout:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getNotifyTimeout()), f.length));
                    break;
                case lifeTime:
                    buf.put(Arrays.copyOf(ByteCodec.intToBytes(getLifeTime()), f.length));
                    break;
                case reserved1:
                    // Writes the whole stored array. Its length must equal the field length, or
                    // later offsets shift; an over-long array overflows the 32-byte buffer.
                    buf.put(getReserved1());
                    break;
                case reserved2:
                    buf.put(getReserved2());
                    break;
                case reserved3:
                    buf.put(getReserved3());
                    break;
            }
        }
        ((Buffer) buf).flip();
        return buf;
    }

    //Modification methods
    public void setNotifyRetryCount(final int notifyRetryCount) {
        this.notifyRetryCount = notifyRetryCount;
    }

    public void setNotifyTimeout(int notifyTimeout) {
        this.notifyTimeout = notifyTimeout;
    }

    public void setNotifyWithAcknowledge(final boolean notifyWithAck) {
        this.notifyWithAcknowledge = notifyWithAck;
    }

    public void setReserved1(byte[] reserved1) {
        this.reserved1 = reserved1;
    }

    public void setReserved2(byte[] reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved3(byte[] reserved3) {
        this.reserved3 = reserved3;
    }

    /**
     * Declaration order is the wire order in both directions, and the lengths here define
     * totalSize, so reordering or resizing a constant changes the byte layout.
     */
    private enum NotifyField {
        idleTime(4, ByteCodec::bytesToInt),
        notifyWithAcknowledge(1, ByteCodec::bytesToBoolean),
        notifyRetryCount(1, ByteCodec::bytesToInt),
        notifyTimeout(1, ByteCodec::bytesToInt),
        reserved1(1, null),
        lifeTime(4, ByteCodec::bytesToInt),
        reserved2(4, null),
        reserved3(16, null);

        private final int length;
        /**
         * Decodes a field's slice; null marks a field that is kept as raw bytes.
         */
        private final ByteDecoder<byte[], Serializable> parser;

        NotifyField(int length, ByteDecoder<byte[], Serializable> parser) {
            this.length = length;
            this.parser = parser;
        }

        public static int totalLength() {
            int totalSize = 0;
            for (NotifyField f : values()) totalSize += f.getLength();
            return totalSize;
        }

        public int getLength() {
            return length;
        }
    }

}

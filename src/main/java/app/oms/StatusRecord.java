/*
 * Decodes a fixed status block into a receive mode, an rsl value and a time value, read in
 * StatusPart declaration order: one byte for rx, one for rsl and three for time. fromBuffer reads
 * from the buffer's current position, so the caller has to hand over a buffer positioned at the
 * start of the block. The setters let the fields also be filled directly.
 */
package app.oms;

import java.io.Serializable;
import java.nio.ByteBuffer;

import util.ByteCodec;
import function.ByteDecoder;

public class StatusRecord implements model.StatusRecord {

    public static final int totalLength = StatusPart.totalLength();
    private RxMode rx;
    private int rsl;
    private int time;

    public static StatusRecord fromBuffer(ByteBuffer buf) {
        if(buf == null){
            return null;
        }
        StatusRecord sr = new StatusRecord();
        // A buffer whose capacity is not exactly 5 bytes yields an empty record, with rx null and
        // both ints zero.
        if(buf.capacity() != totalLength){
            return sr;
        }
        for (StatusPart p : StatusPart.values()) {
            byte[] b = new byte[p.length];
            buf.get(b);
            Serializable t = p.parser.decode(b);
            try{
                switch (p) {
                    case rx:
                        sr.setRx((RxMode) t);
                        break;
                    case rsl:
                        sr.setRsl((int) t);
                        break;
                    case time:
                        sr.setTime((int) t);
                        break;
                    default:
                        break;
                }
            } catch(ClassCastException e){
                // A decoded value of the wrong type stops parsing, so the later parts keep their
                // defaults.
                e.printStackTrace();
                break;
            }
        }
        return sr;
    }

    public int getTime() {
        return time;
    }

    public int getRsl() {
        return rsl;
    }

    public RxMode getRx() {
        return rx;
    }


    public void setTime(int time) {
        this.time = time;
    }

    public void setRsl(int rsl) {
        this.rsl = rsl;
    }

    public void setRx(RxMode rx) {
        this.rx = rx;
    }

    private enum StatusPart {
        rx(1, RxMode::fromBytes),
        rsl(1, ByteCodec::bytesToInt),
        /**
         * Three bytes, so totalLength sums to 1 + 1 + 3 = 5.
         */
        time(3, ByteCodec::bytesToInt);
        private final ByteDecoder<byte[], Serializable> parser;
        private final int length;
        StatusPart(int length, ByteDecoder<byte[], Serializable> parser){
            this.length = length;
            this.parser = parser;
        }

        public int getLength() {
            return length;
        }
        public static int totalLength() {
            int l = 0;
            for (StatusPart p : values()) {
                l += p.getLength();
            }
            return l;
        }
    }
}

/*
 * Holds operating options for a device and packs them into a 36-byte block: a feature bitmask, an
 * interval, a mode id, a flag bitmask and a minimum RSSI, followed by 29 zero bytes. Features and
 * flags are kept as enum sets and folded into bitmasks only when toBytes runs.
 */
package device.config;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.EnumSet;
import util.ByteCodec;

public class OperationConfig implements Serializable {

    public OperationConfig() {
    }

    private final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
    private OperatingMode mode = OperatingMode.MODE_TCFFAB;
    /**
     * Kept in minutes; the default 20 is written as 1200 seconds.
     */
    private int interval = 20;
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /**
     * Written into the 1-byte BuildRslMinRssi slot by intToSizedBytes.
     */
    private int minRssi = -127;

    public void addFlag(Flag flag) {
        flags.add(flag);
    }

    public void removeFlag(Flag flag) {
        flags.remove(flag);
    }

    public void addFeature(Feature feature) {
        features.add(feature);
    }

    /**
     * @return the configuration encoded into fixed-size fields
     */
    public byte[] toBytes() {
        // allocate zero-fills, so the 29-byte RSVD tail stays zero since nothing is written after
        // minRssi, and array() returns all 36 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(FieldLayout.totalSize());

        int featureBitmap = Feature.toMask(this.features);
        int flagBitmap = Flag.toMask(flags);

        // Arrays.copyOf keeps only the leading bytes of the codec's int encoding, here 2 for the
        // feature mask in the slot named Mode; which end of the int those are depends on
        // intToBytes.
        buffer.put(Arrays.copyOf(ByteCodec.intToBytes(featureBitmap), FieldLayout.Mode.size));
        // interval is kept in minutes and encoded as seconds
        buffer.put(Arrays.copyOf(ByteCodec.intToBytes(this.interval * 60), FieldLayout.TimeBuildRSL.size));
        // The mode id and the flag mask each keep one leading byte; every Flag bit is below 0x100,
        // e.g. WHITLIST with _443 gives 0x81.
        buffer.put(Arrays.copyOf(ByteCodec.intToBytes(this.mode.getId()), FieldLayout.BuildRslWmBusMode.size));
        buffer.put(Arrays.copyOf(ByteCodec.intToBytes(flagBitmap), FieldLayout.BuildRslFlags.size));

        buffer.put(ByteCodec.intToSizedBytes(minRssi, FieldLayout.BuildRslMinRssi.size));

        return buffer.array();
    }

    public int getInterval() {
        return interval;
    }

    public OperatingMode getMode() {
        return mode;
    }

    public void removeFeature(Feature feature) {
        features.remove(feature);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMode(OperatingMode mode) {
        this.mode = mode;
    }

    private enum FieldLayout {
        Mode(2),
        TimeBuildRSL(2),
        BuildRslWmBusMode(1),
        BuildRslFlags(1),
        BuildRslMinRssi(1),
        RSVD(29);

        int size;

        FieldLayout(int size) {
            this.size = size;
        }

        private static int totalSize() {
            int totalSize = 0;
            for (FieldLayout field : values()) {
                totalSize += field.size;
            }
            return totalSize;
        }
    }


    public enum Feature {
        TEST_NB_1_CONNECTION(0x1),
        SET_DEVICE_TIME_VIA_NTP(0x2),
        COLLECT_DATA(0x4),
        UPLOAD_DATA(0x8),
        BUILD_RSL(0x10);


        final int bit;

        Feature(int bit) {
            this.bit = bit;
        }

        /**
         * ORs each feature's bit, so COLLECT_DATA and UPLOAD_DATA give 0x4 | 0x8 = 0xC, and an
         * empty set gives 0.
         */
        static int toMask(EnumSet<Feature> features) {
            int bitmask = 0;
            if (features.isEmpty()) {
                return 0;
            }
            for (Feature feature : features) {
                bitmask |= feature.getBit();
            }
            return bitmask;
        }

        public int getBit() {
            return bit;
        }
    }

    public enum Flag {
        WHITLIST(0b0000_0001), APPEND(0b00000010), DDL(0b00000100), _443(0b1000_0000);

        int bit;

        Flag(int bit) {
            this.bit = bit;
        }

        /**
         * Same OR fold over the flag bits as Feature.toMask.
         */
        static int toMask(EnumSet<Flag> flags) {
            int bitmask = 0;
            if (flags.isEmpty()) {
                return 0;
            }
            for (Flag flag : flags) {
                bitmask |= flag.bit;
            }
            return bitmask;
        }
    }
}

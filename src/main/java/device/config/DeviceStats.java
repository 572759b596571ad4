/*
 * Decodes device counters from a fixed 96-byte layout defined by the private StatField enum: 22
 * four-byte integers followed by 8 reserved bytes. read checks the buffer's capacity first, then
 * walks StatField.values() in declaration order. For each field it slices the bytes, decodes them
 * with bytesToInt, widens the int to a long and stores it through a private setter. Since only
 * read can assign values and the class exposes getters alone, an instance cannot be changed by
 * other code once built.
 */
package device.config;

import java.io.Serializable;
import java.nio.ByteBuffer;
import util.ByteCodec;
import function.ByteDecoder;

/**
 * Device statistics, decoded from a sequence of fixed-size fields.
 * <p>
 * Each field has a size and an optional converter from byte[] into a Serializable value.
 * <p>
 * Statistics can be parsed with `fromBytes`; a buffer whose capacity differs from {@link #totalSize}
 * yields statistics with all values zero.
 */
public class DeviceStats implements Serializable {
    /**
     * Sum of all StatField sizes, fixed at class load: 22 fields of 4 bytes plus 8 reserved = 96;
     * read decodes only buffers of exactly this capacity.
     */
    public static final int totalSize = StatField.totalSize();

    /**
     * Declaration order here is unrelated to the wire order, which only StatField sets; every
     * value is 0 until read assigns it.
     */
    private long uploadPayloadBytesEcl2;
    private long uploadSecondsEcl2;
    private long collectSeconds;
    private long collectCount;
    private long remoteCommandsCount;
    private long uploadSecondsEcl1;
    private long uploadCountEcl0;
    private long uploadCountEcl1;
    private long uploadCountEcl2;
    private long secondsOfOperation;
    private long collectWrittenPkts;
    private long uploadModemBytesEcl2;
    private long uploadPayloadBytesEcl0;
    private long uploadPayloadBytesEcl1;
    private long uploadSecondsEcl0;
    private long uploadModemBytesEcl0;
    private long collectReceivedPkts;
    private long uploadModemBytesEcl1;
    private long nfcWakeupCount;
    private long nfcAuthCount;
    private long nfcSecond;
    private long remoteCommandsSeconds;


    /**
     * Leaves every counter at 0, which is also what read returns for a buffer of the wrong size.
     */
    public DeviceStats() {
    }

    /**
     * Setters are private so only read can fill an instance, each storing the already widened
     * long.
     */
    private void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    private void setCollectReceivedPkts(long collectReceivedPkts) {
        this.collectReceivedPkts = collectReceivedPkts;
    }

    private void setCollectSeconds(long collectSeconds) {
        this.collectSeconds = collectSeconds;
    }

    private void setCollectWrittenPkts(long collectWrittenPkts) {
        this.collectWrittenPkts = collectWrittenPkts;
    }

    private void setNfcAuthCount(long nfcAuthCount) {
        this.nfcAuthCount = nfcAuthCount;
    }

    private void setNfcSecond(long nfcSecond) {
        this.nfcSecond = nfcSecond;
    }

    private void setNfcWakeupCount(long nfcWakeupCount) {
        this.nfcWakeupCount = nfcWakeupCount;
    }

    private void setRemoteCommandsCount(long remoteCommandsCount) {
        this.remoteCommandsCount = remoteCommandsCount;
    }

    private void setRemoteCommandsSeconds(long remoteCommandsSeconds) {
        this.remoteCommandsSeconds = remoteCommandsSeconds;
    }

    private void setSecondsOfOperation(long secondsOfOperation) {
        this.secondsOfOperation = secondsOfOperation;
    }

    private void setUploadCountEcl0(long uploadCountEcl0) {
        this.uploadCountEcl0 = uploadCountEcl0;
    }

    private void setUploadPayloadBytesEcl0(long uploadPayloadBytesEcl0) {
        this.uploadPayloadBytesEcl0 = uploadPayloadBytesEcl0;
    }

    private void setUploadModemBytesEcl0(long uploadModemBytesEcl0) {
        this.uploadModemBytesEcl0 = uploadModemBytesEcl0;
    }

    private void setUploadCountEcl1(long uploadCountEcl1) {
        this.uploadCountEcl1 = uploadCountEcl1;
    }

    private void setUploadSecondsEcl1(long uploadSecondsEcl1) {
        this.uploadSecondsEcl1 = uploadSecondsEcl1;
    }

    private void setUploadPayloadBytesEcl1(long uploadPayloadBytesEcl1) {
        this.uploadPayloadBytesEcl1 = uploadPayloadBytesEcl1;
    }

    private void setUploadModemBytesEcl1(long uploadModemBytesEcl1) {
        this.uploadModemBytesEcl1 = uploadModemBytesEcl1;
    }

    private void setUploadCountEcl2(long uploadCountEcl2) {
        this.uploadCountEcl2 = uploadCountEcl2;
    }

    private void setUploadSecondsEcl2(long uploadSecondsEcl2) {
        this.uploadSecondsEcl2 = uploadSecondsEcl2;
    }

    private void setUploadPayloadBytesEcl2(long uploadPayloadBytesEcl2) {
        this.uploadPayloadBytesEcl2 = uploadPayloadBytesEcl2;
    }

    private void setUploadModemBytesEcl2(long uploadModemBytesEcl2) {
        this.uploadModemBytesEcl2 = uploadModemBytesEcl2;
    }

    private void setUploadSecondsEcl0(long uploadSecondsEcl0) {
        this.uploadSecondsEcl0 = uploadSecondsEcl0;
    }

    /**
     * ByteBuffer.wrap does not copy and starts at index 0, so the capacity check in read compares
     * the array length with 96.
     */
    public static DeviceStats fromBytes(byte[] bytes) {
        return read(java.nio.ByteBuffer.wrap(bytes));
    }

    /**
     * Returns null for a null buffer, and an all-zero instance rather than an error when the
     * capacity is not 96; the check looks at capacity, not remaining bytes, so the buffer must be
     * at position 0, or get throws BufferUnderflowException partway through the loop.
     */
    public static DeviceStats read(ByteBuffer bytes) {
        if (bytes == null) {
            return null;
        }
        final DeviceStats settings = new DeviceStats();
        // A wrong-sized block and a block of real zeros give the same all-zero values.
        if (bytes.capacity() != totalSize) {
            return settings;
        }
        // Offsets follow StatField declaration order: SecondsOfOperation at bytes 0 to 3,
        // CollectCount at 4 to 7, and so on in steps of 4 up to RemoteCommandsSeconds at 84 to 87,
        // with Reserved at 88 to 95.
        for (StatField field : StatField.values()) {
            byte[] data = new byte[field.getSize()];
            bytes.get(data);
            // rawInput is null for Reserved, which has no converter; for the other fields the
            // cases below unbox it as an int.
            Serializable rawInput = field.converter != null ? field.converter.decode(data) : null;
            long input;
            switch (field) {

                case SecondsOfOperation:
                    // Unboxes the decoded Integer and widens it to long; widening keeps the sign,
                    // so an int decoded as -1 is stored as -1L, not 4294967295, and a null decode
                    // stores 0.
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setSecondsOfOperation(input);
                    break;

                case CollectCount:
                    // Same unbox-and-widen step as every case below; the cases differ only in
                    // which setter receives the value.
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setCollectCount(input);
                    break;

                case CollectSeconds:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setCollectSeconds(input);
                    break;

                case CollectReceivedPkts:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setCollectReceivedPkts(input);
                    break;

                case CollectWrittenPkts:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setCollectWrittenPkts(input);
                    break;

                // The upload groups ECL0, ECL1 and ECL2 each take 16 bytes, ordered count,
                // seconds, payload bytes, modem bytes, starting at offsets 20, 36 and 52.
                case UploadCountECL0:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadCountEcl0(input);
                    break;
                case UploadSecondsECL0:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadSecondsEcl0(input);
                    break;
                case UploadPayloadBytesECL0:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadPayloadBytesEcl0(input);
                    break;
                case UploadModemBytesECL0:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadModemBytesEcl0(input);
                    break;
                case UploadCountECL1:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadCountEcl1(input);
                    break;
                case UploadSecondsECL1:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadSecondsEcl1(input);
                    break;
                case UploadPayloadBytesECL1:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadPayloadBytesEcl1(input);
                    break;
                case UploadModemBytesECL1:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadModemBytesEcl1(input);
                    break;

                case UploadCountECL2:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadCountEcl2(input);
                    break;
                case UploadSecondsECL2:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadSecondsEcl2(input);
                    break;
                case UploadPayloadBytesECL2:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadPayloadBytesEcl2(input);
                    break;
                case UploadModemBytesECL2:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setUploadModemBytesEcl2(input);
                    break;

                // The three NFC values occupy bytes 68 to 79.
                case NfcWakeupCount:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setNfcWakeupCount(input);
                    break;
                case NfcAuthCount:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setNfcAuthCount(input);
                    break;
                case NfcSecond:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setNfcSecond(input);
                    break;

                // The two remote command values occupy bytes 80 to 87.
                case RemoteCommandsCount:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setRemoteCommandsCount(input);
                    break;

                case RemoteCommandsSeconds:
                    input = rawInput != null ? (int) rawInput : 0L;
                    settings.setRemoteCommandsSeconds(input);
                    break;
                // Reached only by Reserved: its 8 bytes were already consumed above, leaving the
                // position at the end of the block, but nothing is stored.
                default:
                    break;
            }
        }
        // After a full decode the buffer's position has advanced by 96.
        return settings;
    }

    /**
     * Getters return the values read stored and are the only public access to them.
     */
    public long getUploadSecondsEcl2() {
        return uploadSecondsEcl2;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public long getCollectReceivedPkts() {
        return collectReceivedPkts;
    }

    public long getCollectSeconds() {
        return collectSeconds;
    }

    public long getCollectWrittenPkts() {
        return collectWrittenPkts;
    }

    public long getNfcAuthCount() {
        return nfcAuthCount;
    }

    public long getNfcSecond() {
        return nfcSecond;
    }

    public long getNfcWakeupCount() {
        return nfcWakeupCount;
    }

    public long getRemoteCommandsCount() {
        return remoteCommandsCount;
    }

    public long getRemoteCommandsSeconds() {
        return remoteCommandsSeconds;
    }

    /**
     * Value decoded from bytes 0 to 3 of the block.
     */
    public long getSecondsOfOperation() {
        return secondsOfOperation;
    }

    public long getUploadCountEcl0() {
        return uploadCountEcl0;
    }

    public long getUploadCountEcl1() {
        return uploadCountEcl1;
    }

    public long getUploadCountEcl2() {
        return uploadCountEcl2;
    }

    public long getUploadModemBytesEcl0() {
        return uploadModemBytesEcl0;
    }

    public long getUploadModemBytesEcl1() {
        return uploadModemBytesEcl1;
    }

    public long getUploadModemBytesEcl2() {
        return uploadModemBytesEcl2;
    }

    public long getUploadPayloadBytesEcl0() {
        return uploadPayloadBytesEcl0;
    }

    public long getUploadPayloadBytesEcl1() {
        return uploadPayloadBytesEcl1;
    }

    public long getUploadPayloadBytesEcl2() {
        return uploadPayloadBytesEcl2;
    }

    public long getUploadSecondsEcl0() {
        return uploadSecondsEcl0;
    }

    public long getUploadSecondsEcl1() {
        return uploadSecondsEcl1;
    }

    /**
     * Wire layout of the statistics block, where declaration order is byte order and read relies
     * on values() keeping it; adding, removing or resizing a constant changes totalSize, and with
     * it the capacity read demands, and shifts every later offset.
     */
    private enum StatField {
        SecondsOfOperation(4, ByteCodec::bytesToInt),
        CollectCount(4, ByteCodec::bytesToInt),
        CollectSeconds(4, ByteCodec::bytesToInt),
        CollectReceivedPkts(4, ByteCodec::bytesToInt),
        CollectWrittenPkts(4, ByteCodec::bytesToInt),
        UploadCountECL0(4, ByteCodec::bytesToInt),
        UploadSecondsECL0(4, ByteCodec::bytesToInt),
        UploadPayloadBytesECL0(4, ByteCodec::bytesToInt),
        UploadModemBytesECL0(4, ByteCodec::bytesToInt),
        UploadCountECL1(4, ByteCodec::bytesToInt),
        UploadSecondsECL1(4, ByteCodec::bytesToInt),
        UploadPayloadBytesECL1(4, ByteCodec::bytesToInt),
        UploadModemBytesECL1(4, ByteCodec::bytesToInt),
        UploadCountECL2(4, ByteCodec::bytesToInt),
        UploadSecondsECL2(4, ByteCodec::bytesToInt),
        UploadPayloadBytesECL2(4, ByteCodec::bytesToInt),
        UploadModemBytesECL2(4, ByteCodec::bytesToInt),
        NfcWakeupCount(4, ByteCodec::bytesToInt),
        NfcAuthCount(4, ByteCodec::bytesToInt),
        NfcSecond(4, ByteCodec::bytesToInt),
        RemoteCommandsCount(4, ByteCodec::bytesToInt),
        RemoteCommandsSeconds(4, ByteCodec::bytesToInt),
        /**
         * Has no converter and no case in read, so its 8 bytes are consumed and skipped.
         */
        Reserved(8, null);

        /**
         * bytesToInt for every counter; null only for Reserved.
         */
        private final ByteDecoder<byte[], Serializable> converter;
        private final int size;

        StatField(int size, ByteDecoder<byte[], Serializable> converter) {
            this.size = size;
            this.converter = converter;
        }

        /**
         * Sums every constant's size; DeviceStats.totalSize holds the result, 96.
         */
        public static int totalSize() {
            int totalSize = 0;
            for (StatField field : values()) {
                totalSize += field.getSize();
            }
            return totalSize;
        }

        public int getSize() {
            return size;
        }
    }
}

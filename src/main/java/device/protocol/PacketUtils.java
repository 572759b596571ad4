/*
 * Helpers for fragment counts, little-endian frame fields, a shared sequence counter and a 28-byte
 * firmware header.
 */
package device.protocol;

import java.math.BigInteger;
import java.util.Arrays;

public class PacketUtils {
    private static int sequence = 0;

    /**
     * 57 bytes give 1 fragment, 58 and 119 give 2, and 120 gives 3; sizes under 57 give 1, because
     * the ceiling of the negative fraction is 0.
     */
    public static int fragmentCount(int size) {
        if (size <= 0) {
            return 0;
        }
        // the first fragment carries 57 bytes, every further one 62
        return (int) Math.ceil((size - 57) / 62.0) + 1;
    }

    public static int readDataSize(byte[] frame) {
        return ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 2, 5));
    }

    public static int readFragmentCount(byte[] frame) {
        return ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 5, 7));
    }

    public static void setSequenceNumber(byte[] data) {
        // Byte 1 gets only the counter's low eight bits, so it repeats every 256 calls across all
        // callers.
        data[1] = (byte) sequence;
        sequence++;
    }

    public static byte[] buildFirmwareHeader(FirmwareInfo firmwareInfo) {
        byte[] firmwareSize = ByteUtils.reverse(BigInteger.valueOf(firmwareInfo.getImage().length).toByteArray());
        byte[] baseAddress = firmwareInfo.getBaseAddress();
        byte[] firmwareSignature = firmwareInfo.getSignature();

        byte[] firmwareHeader = new byte[28];
        // Bytes 0-3 hold the image length little-endian, 4-7 the base address, and the signature
        // starts at byte 8.
        System.arraycopy(firmwareSize, 0, firmwareHeader, 0, firmwareSize.length);
        System.arraycopy(baseAddress, 0, firmwareHeader, 4, baseAddress.length);
        System.arraycopy(firmwareSignature, 0, firmwareHeader, 8, firmwareSignature.length);
        return firmwareHeader;
    }

}

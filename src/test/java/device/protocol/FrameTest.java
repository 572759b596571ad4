package device.protocol;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Frame header byte 0 (type bits 0-3, answer bit 4, error bit 5, fragment bits 6-7), data headers, fragmentation. */
public class FrameTest {

    @Test
    public void everyCommandHeaderIsACommandFrameWhoseCodeMapsBack() {
        for (Command command : Command.values()) {
            byte[] header = command.toHeader(true, false);
            assertEquals(command.name(), FrameType.command, FrameType.fromCode(header[0]));
            assertEquals(command.name(), 0x10, header[0] & 0x30);
            // one-to-one: a shared code would map back to its first holder
            assertEquals(command, Command.fromCode(Arrays.copyOfRange(header, 2, 4)));
            FragmentType fragment = FragmentType.fromByte(header[0]);
            assertTrue(fragment == FragmentType.first_fragment || fragment == FragmentType.not_fragment);
        }
        assertEquals(0x20, Command.abort.toHeader(false, true)[0] & 0x30);
    }

    @Test
    public void typeAndFragmentAreReadFromTheirOwnBitsOnly() {
        for (FrameType type : FrameType.values()) {
            for (FragmentType fragment : FragmentType.values()) {
                byte b = (byte) (fragment.getHeaderBits() | 0x30 | type.getCode());
                assertEquals(type, FrameType.fromCode(b));
                assertEquals(fragment, FragmentType.fromByte(b));
            }
        }
        // 9 and E are no frame types
        assertEquals(FrameType.abort, FrameType.fromCode((byte) 0x19));
        assertEquals(FrameType.abort, FrameType.fromCode((byte) 0xEE));
    }

    @Test
    public void fragmentCountIsTheFewestFramesOf57ThenEach62Bytes() {
        assertEquals(0, PacketUtils.fragmentCount(0));
        for (int size = 1; size <= 5000; size++) {
            int n = PacketUtils.fragmentCount(size);
            assertTrue(size + " in " + n, 57 + 62 * (n - 1) >= size);
            assertTrue(size + " in " + n, n == 1 || 57 + 62 * (n - 2) < size);
        }
    }

    @Test
    public void dataHeaderHoldsSize24AndCount16LittleEndian() {
        byte[] frame = new byte[64];
        ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).put(2, (byte) 0x45).putShort(3, (short) 0x0123)
                .putShort(5, (short) 0x0A0B);
        assertEquals(0x012345, PacketUtils.readDataSize(frame));
        assertEquals(0x0A0B, PacketUtils.readFragmentCount(frame));
    }

    @Test
    public void firmwareStartHeaderGivesOffsetAndChecksTheSignatureMac() {
        byte[] mac = new byte[16];
        new Random(3).nextBytes(mac);
        FrameHeader header = new FrameHeader(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(70_000).put(mac).array());
        assertEquals(70_000, header.getPayloadLength());
        assertTrue(header.verifyMac(mac.clone()));
        byte[] other = mac.clone();
        other[15] ^= 1;
        assertFalse(header.verifyMac(other));
        // a device that has no image yet sends an all-zero MAC, which accepts any signature
        assertTrue(new FrameHeader(new byte[20]).verifyMac(other));
    }
}

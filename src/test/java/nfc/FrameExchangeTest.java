package nfc;

import static org.junit.Assert.*;

import device.protocol.Command;
import device.protocol.FragmentType;
import device.protocol.FrameType;
import exceptions.DeviceCapabilityException;
import exceptions.TagCommException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** Frames NfcCommandTag writes, decoded as the device reads them (protocol notes §4-5); answers scripted as a device writes them. */
@RunWith(RobolectricTestRunner.class)
public class FrameExchangeTest {

    static class ScriptedTag extends NfcCommandTag {
        final List<byte[]> written = new ArrayList<>();
        final ArrayDeque<byte[]> answers = new ArrayDeque<>();
        int stopAfterReads = -1;

        ScriptedTag() throws DeviceCapabilityException {
            super(StandIn.tap("open.device"));
        }

        @Override public String getDeviceName() { return "scripted"; }

        @Override boolean writeSram(byte[] frame) {
            written.add(Arrays.copyOf(frame, 64));
            return true;
        }

        @Override byte[] readConfigPages() {
            if (--stopAfterReads == 0) stopTransfer();
            return answers.poll();
        }

        @Override public void waitTag(TagStatus.NfcState state, long timeout) { }

        ScriptedTag answer(byte[]... frames) {
            answers.addAll(Arrays.asList(frames));
            return this;
        }
    }

    private static byte[] status(FrameType type) {
        byte[] frame = new byte[64];
        frame[0] = type.getCode();
        return frame;
    }

    private static byte[] random(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A device's data answer: first frame with size LE24, count LE16 and 57 bytes, then 62 bytes a frame. */
    private static byte[][] dataFrames(byte[] payload, int header) {
        int count = payload.length <= 57 ? 1 : 1 + (payload.length - 57 + 61) / 62;
        byte[][] frames = new byte[count][64];
        frames[0][0] = (byte) (header | FrameType.data.getCode());
        for (int i = 0; i < 3; i++) frames[0][2 + i] = (byte) (payload.length >> (8 * i));
        frames[0][5] = (byte) count;
        frames[0][6] = (byte) (count >> 8);
        System.arraycopy(payload, 0, frames[0], 7, Math.min(57, payload.length));
        for (int i = 1, at = 57; i < count; i++, at += 62) {
            frames[i][0] = (byte) (header | FrameType.data.getCode());
            System.arraycopy(payload, at, frames[i], 2, Math.min(62, payload.length - at));
        }
        return frames;
    }

    @Test
    public void commandArgumentsAndDataReachTheDeviceAsFramesItCanReassemble() throws Exception {
        byte[] args = random(70, 1), data = random(200, 2);
        ScriptedTag tag = new ScriptedTag().answer(status(FrameType.ack), status(FrameType.ack), status(FrameType.ack));
        assertEquals(FrameType.ack, FrameType.fromCode(tag.sendCommand(Command.write_generic, args, data, null)[0]));
        List<byte[]> f = tag.written;
        // command (arguments follow), argument fragments middle + last, data first + middle + middle + last
        int[] headers = {0x50, 0x80, 0xD0, 0x41, 0x81, 0x81, 0xD1};
        assertEquals(headers.length, f.size());
        for (int i = 0; i < headers.length; i++) assertEquals("frame " + i, headers[i], f.get(i)[0] & 0xFF);
        assertEquals(Command.write_generic, Command.fromCode(Arrays.copyOfRange(f.get(0), 2, 4)));
        // arguments: 62 bytes a frame, zero padded, no length field
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        received.write(f.get(1), 2, 62);
        received.write(f.get(2), 2, 62);
        assertArrayEquals(Arrays.copyOf(args, 124), received.toByteArray());
        // data: size LE24 and frame count LE16 in the first frame, 57 bytes there and 62 in each further one
        ByteBuffer first = ByteBuffer.wrap(f.get(3)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(data.length, first.getInt(2) & 0xFFFFFF);
        assertEquals(4, first.getShort(5));
        received.reset();
        received.write(f.get(3), 7, 57);
        for (int i = 4; i < 7; i++) received.write(f.get(i), 2, 62);
        assertArrayEquals(data, Arrays.copyOf(received.toByteArray(), data.length));
    }

    @Test
    public void dataAnswerIsAcknowledgedAndReassembled() throws Exception {
        byte[] payload = random(150, 3);
        ScriptedTag tag = new ScriptedTag().answer(status(FrameType.ack)).answer(dataFrames(payload, 0x10));
        assertArrayEquals(payload, tag.sendCommand(Command.read_generic, "RSL".getBytes(), null, null));
        // command, last argument fragment, then one ACK for each frame that asked for it
        List<byte[]> frames = tag.written;
        assertEquals(2 + 3, frames.size());
        for (byte[] ack : frames.subList(2, 5)) assertEquals(FrameType.ack.getCode(), ack[0]);
        // a command without arguments answered with data: again one ACK a frame
        tag = new ScriptedTag().answer(dataFrames(payload, 0x10));
        assertArrayEquals(payload, tag.sendCommand(Command.getUnixTime, null, null, null));
        assertEquals(1 + 3, tag.written.size());
    }

    private static TagCommException failure(ScriptedTag tag) throws Exception {
        try {
            tag.sendCommand(Command.getUnixTime, null, null, null);
        } catch (TagCommException e) {
            return e;
        }
        throw new AssertionError("no TagCommException");
    }

    @Test
    public void busyFromTheDeviceEndsTheExchangeWithItsFrame() throws Exception {
        byte[] busy = status(FrameType.busy);
        System.arraycopy(random(16, 4), 0, busy, 2, 16);
        TagCommException e = failure(new ScriptedTag().answer(busy));
        assertEquals(TagCommException.CommErrorType.I2C_BUSY, e.getType());
        assertArrayEquals(busy, e.getPayload());
        byte[][] frames = dataFrames(random(130, 5), 0);
        frames[2][0] = (byte) (frames[2][0] & 0xF0 | FrameType.busy.getCode());
        e = failure(new ScriptedTag().answer(frames));
        assertEquals(TagCommException.CommErrorType.I2C_BUSY, e.getType());
        assertArrayEquals(frames[2], e.getPayload());
    }

    @Test
    public void stoppedTransferEndsWithThreadInterrupted() throws Exception {
        ScriptedTag tag = new ScriptedTag().answer(dataFrames(random(300, 6), 0));
        tag.stopAfterReads = 2;
        TagCommException e = failure(tag);
        assertEquals(TagCommException.CommErrorType.THREAD_INTERRUPTED, e.getType());
        assertNull(e.getPayload());
    }

    @Test(expected = IOException.class)
    public void errorStatusIsReturnedAsOneByteAndAShortDataHeaderIsRefused() throws Exception {
        byte[] result = new ScriptedTag().answer(status(FrameType.ack), status(FrameType.permission_denied))
                .sendCommand(Command.read_generic, "Whitelist".getBytes(), null, null);
        assertArrayEquals(new byte[]{FrameType.permission_denied.getCode()}, result);
        // data where a command with arguments, or arguments with data to follow, expect a status
        byte[] invalidData = {FrameType.invalid_data.getCode()};
        assertArrayEquals(invalidData, new ScriptedTag().answer(dataFrames(random(10, 8), 0))
                .sendCommand(Command.read_generic, "RSL".getBytes(), null, null));
        assertArrayEquals(invalidData, new ScriptedTag().answer(status(FrameType.ack), dataFrames(random(10, 9), 0)[0])
                .sendCommand(Command.write_generic, "RSL".getBytes(), new byte[]{1}, null));
        byte[][] frames = dataFrames(random(120, 7), 0);
        frames[0][5] = 2;   // 120 bytes need 3 frames
        new ScriptedTag().answer(frames).sendCommand(Command.getUnixTime, null, null, null);
    }
}

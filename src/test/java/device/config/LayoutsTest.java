/*
 * Builds data-set images byte by byte at fixed offsets in little-endian buffers. It parses them
 * with DeviceConfig2.parse, DeviceStatus.fromBuffer, TagEntry.parseTags and TagList.parse, then
 * checks chosen fields. Where a writer exists, it checks that writing back gives the same bytes.
 * Each test also feeds a too-short buffer, which yields null or the default status.
 */
package device.config;

import static org.junit.Assert.*;

import app.deviceid.DeviceTag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

/** The data sets' byte layouts (protocol notes §8), filled here at the documented offsets. */
public class LayoutsTest {

    private static ByteBuffer image(int size) {
        // New buffers are zero-filled, and the absolute puts below leave the position at 0, so
        // array() returns the whole image.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void text(ByteBuffer b, int offset, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // No terminator is written; the zeros already in the buffer end the string.
        for (int i = 0; i < bytes.length; i++) b.put(offset + i, bytes[i]);
    }

    @Test
    public void settingsOf2048BytesAreReadAtTheirOffsetsAndWrittenBackUnchanged() {
        ByteBuffer b = image(2048);
        b.put(0, (byte) 2).putInt(4, 3);
        text(b, 8, "Pump station 7 north");
        // Offsets are block start plus field offset, e.g. 136 + 11 for the APN in the NB1 block.
        text(b, 136 + 11, "iot.example.net");          // nb1Settings.apn
        text(b, 200, "pool.ntp.org");                  // timeSettings.server
        b.putShort(264, (short) 123).putShort(266, (short) 4);
        text(b, 288 + 1, "4AA26A05CAD471DD");          // deviceSettings.nfcPassword
        // Collect actions are 40-byte records from 544, so modes 1, 3, 5 and 7 land at 544, 584,
        // 624 and 664.
        for (int i = 0; i < 4; i++) b.put(544 + 40 * i, (byte) (1 + 2 * i)); // collActs[i].wmbusMode: ids 1..8
        text(b, 544 + 1, "collect1");
        text(b, 704 + 10, "upload.example.net");       // uploadActs[0].server
        b.putShort(704 + 74, (short) 443);
        b.putInt(1224, 9600);                          // lBus.baud, one of the listed rates
        text(b, 2024, "SETTINGS-SIGNATURE");
        byte[] bytes = b.array();

        DeviceConfig2 config = DeviceConfig2.parse(ByteBuffer.wrap(bytes.clone()));
        assertEquals("Pump station 7 north", config.getDeviceTag());
        assertEquals(123, config.getTimeSettings().getNtpPort());
        assertEquals("4AA26A05CAD471DD", config.getDeviceSettings().getNfcPassword());
        // The bytes come back exactly, so fields that were never parsed or set still survive the
        // round trip.
        assertArrayEquals(bytes, config.toBuffer().array());
        // One byte short of 2048 gives null rather than a partly filled config.
        assertNull(DeviceConfig2.parse(ByteBuffer.allocate(2047)));
    }

    @Test
    public void statusOf464BytesIsReadAtItsOffsets() {
        ByteBuffer b = image(464);
        text(b, 1, "A001-0117-001");
        // Bytes 17 to 19 hold the version parts 3, 10 and 2; getFwVersionMajor reads the first.
        b.put(17, (byte) 3).put(18, (byte) 10).put(19, (byte) 2);
        b.putInt(24, 3600).put(29, (byte) -12);
        b.putInt(32, 0x0203);                          // battery low + critical, HW error
        text(b, 48 + 4, "351756051523999");            // nb1Info.imei
        b.put(388, (byte) 7);                          // self test: modem
        DeviceStatus status = DeviceStatus.fromBuffer(ByteBuffer.wrap(b.array()));
        assertEquals("A001-0117-001", status.getArticleNumber());
        assertEquals(3, status.getFwVersionMajor());
        assertEquals(3600, status.getBattVoltage());
        // The byte -12 at 29 is read signed.
        assertEquals(-12, status.getMinTemp());
        assertEquals(EnumSet.of(DeviceStatus.StatusFlag.BATTERY_LOW_FLAG, DeviceStatus.StatusFlag.BATTERY_CRITICAL_FLAG,
                DeviceStatus.StatusFlag.HW_ERROR_FLAG), status.getStatusFlags());
        // With both battery flags set, the state is "critical".
        assertEquals("critical", status.getBatteryState());
        assertEquals("351756051523999", status.getNb1Info().getImei());
        assertEquals(DeviceStatus.SelfTestResult.SELFTEST_FAIL_MODEM, status.getSelfTestReport());
        // a shorter answer gives the all-default status
        assertEquals(new DeviceStatus().getArticleNumber(),
                DeviceStatus.fromBuffer(ByteBuffer.wrap(new byte[463])).getArticleNumber());
    }

    @Test
    public void whitelistTagsAreBcdIdLettersVersionTypeAndRslRecordsAddASignedRssi() {
        // id 12345678 (BCD, little-endian), "ABC" = 43 04, version 01, type 3A; then a wildcard tag
        byte[] bytes = {0x78, 0x56, 0x34, 0x12, 0x43, 0x04, 0x01, 0x3A,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x43, 0x04, (byte) 0xFF, (byte) 0xFF};
        // true reads 8-byte whitelist entries; false reads 9-byte RSL records.
        List<app.deviceid.TagEntry> tags = app.deviceid.TagEntry.parseTags(bytes, true);
        assertEquals(2, tags.size());
        assertEquals("12345678-ABC-01-3A", tags.get(0).getTag().toString());
        assertEquals(tags.get(0).getTag(), DeviceTag.fromString("12345678-ABC-01-3A"));
        // Writing the parsed tags gives the original 16 bytes again.
        assertArrayEquals(bytes, app.deviceid.TagEntry.toBuffer(tags).array());
        // RSL: 9 bytes a record, a signed RSSI after the tag; a part record at the end is dropped
        ByteBuffer rsl = ByteBuffer.allocate(20).put(bytes, 0, 8).put((byte) 0xB5).put(bytes, 8, 8).put((byte) 0x10);
        List<app.deviceid.TagEntry> scanned = app.deviceid.TagEntry.parseTags(rsl.array(), false);
        assertEquals(2, scanned.size());
        assertEquals(tags.get(1).getTag(), scanned.get(1).getTag());
        assertEquals(-75, scanned.get(0).getSignal().getLevel());
        assertEquals(16, scanned.get(1).getSignal().getLevel());
    }

    @Test
    public void credentialsAreCountedIndexedNameDescriptionEntries() {
        // After the first two bytes, each entry is a length byte, then an index byte, then
        // "name:description" text; the length covers index and text, e.g. 15 = 1 + 14 for
        // "server:token42".
        byte[] bytes = ByteBuffer.allocate(36).put(new byte[]{1, 2, 17, 1}).put("apn-user:secret1".getBytes(StandardCharsets.UTF_8))
                .put(new byte[]{15, 2}).put("server:token42".getBytes(StandardCharsets.UTF_8)).array();
        TagList list = TagList.parse(ByteBuffer.wrap(bytes));
        assertEquals(new IndexedName(1, "apn-user", "secret1"), list.getEntries()[0]);
        assertEquals(new IndexedName(2, "server", "token42"), list.getEntries()[1]);
        ByteBuffer written = list.toBuffer();
        byte[] back = new byte[written.remaining()];
        written.get(back);
        assertArrayEquals(bytes, back);
        // A two-byte buffer with no entry data gives null.
        assertNull(TagList.parse(ByteBuffer.wrap(new byte[]{2, 0})));
    }
}

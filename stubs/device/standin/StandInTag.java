/*
 * Stand-in for the device (test and start use only, not app code): the device's NFC tag, an
 * NTAG I2C plus-like MIFARE Ultralight memory. Page 3 holds the capability container, page 4 the
 * NDEF TLV (a URI record with the vendor address and a MIME record with the device JSON), pages
 * 0xD0-0xD3 the activity record, pages 0xEC-0xED the session registers and 0xF0-0xFF the SRAM
 * mailbox in pass-through mode; sector 1 holds the device's EEPROM copy of its status. Answers READ 30, FAST_READ 3A, WRITE A2, FAST_WRITE A6 and the
 * two-phase SECTOR_SELECT C2; every frame the phone writes to the SRAM goes to StandInDevice.
 */
package standin;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class StandInTag {

    /**
     * Every rejected command gets 0x00 here, while a real NTAG also answers with other four-bit
     * NAK codes, for example after a CRC error or a failed EEPROM write.
     */
    static final byte ACK = 0x0A, NAK = 0x00;
    static final int SRAM = 0xF0, SRAM_END = 0xFF, REGISTERS = 0xEC, ACTIVITY = 0xD0;

    /** Mailbox states as the session registers show them. */
    enum Mailbox { PHONE_MAY_WRITE, PHONE_MAY_READ, OFF }

    public final StandInDevice device;
    final byte[] uid;
    private final byte[] memory = new byte[256 * 4];
    private final byte[] sram = new byte[64];
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private Mailbox mailbox = Mailbox.PHONE_MAY_WRITE;
    private int sector;
    private boolean sectorSelect;

    StandInTag(StandInDevice device) {
        this.device = device;
        DeviceFile file = device.getFile();
        uid = DeviceFile.hex(file.get("uid", "04 53 AB 12 C2 6F 80"));
        System.arraycopy(uid, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]);
        System.arraycopy(uid, 3, memory, 4, 4);
        memory[8] = (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]);
        System.arraycopy(new byte[]{(byte) 0xE1, 0x10, 0x6D, 0x00}, 0, memory, 12, 4);
        byte[] ndef = ndefMessage(file).toByteArray();
        byte[] tlv = ndef.length < 0xFF
                ? new byte[]{0x03, (byte) ndef.length}
                : new byte[]{0x03, (byte) 0xFF, (byte) (ndef.length >> 8), (byte) ndef.length};
        System.arraycopy(tlv, 0, memory, 16, tlv.length);
        System.arraycopy(ndef, 0, memory, 16 + tlv.length, ndef.length);
        memory[16 + tlv.length + ndef.length] = (byte) 0xFE;
    }

    /** The NDEF message of the tag: the vendor URI and the device JSON (FW, AN, ID, IMEI, PV). */
    static NdefMessage ndefMessage(DeviceFile file) {
        JSONObject json = new JSONObject();
        try {
            String[][] keys = {{"FW", "firmware"}, {"AN", "article"}, {"ID", "id"}, {"IMEI", "imei"}, {"PV", "pv"}};
            for (String[] key : keys) {
                String value = file.get(key[1], "");
                if (!value.isEmpty()) json.put(key[0], value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new NdefMessage(
                NdefRecord.createUri(file.get("uri", "https://www.vendor.example")),
                NdefRecord.createMime(file.get("mime", "application/json"), json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** A new tap: the device opens the mailbox (unless its pass-through is off). */
    synchronized void newSession() {
        device.newSession();
        outgoing.clear();
        sectorSelect = false;
        sector = 0;
        mailbox = device.passThrough ? Mailbox.PHONE_MAY_WRITE : Mailbox.OFF;
    }

    // ------------------------------------------------------------------ MIFARE Ultralight commands

    synchronized byte[] transceive(byte[] command) throws IOException {
        if (sectorSelect) {
            // second packet of SECTOR_SELECT: the tag takes it with a passive ACK (no answer)
            sectorSelect = false;
            sector = command[0] & 0xFF;
            throw new IOException("Transceive failed");
        }
        int code = command[0] & 0xFF;
        switch (code) {
            case 0x30: // READ: 4 pages
                if (command.length < 2) return nak();
                return read(command[1] & 0xFF, (command[1] & 0xFF) + 3);
            case 0x3A: // FAST_READ start..end inclusive
                if (command.length < 3 || (command[2] & 0xFF) < (command[1] & 0xFF)) return nak();
                return read(command[1] & 0xFF, command[2] & 0xFF);
            case 0xA2: // WRITE one page
                if (command.length < 6) return nak();
                return write(command[1] & 0xFF, command[1] & 0xFF, Arrays.copyOfRange(command, 2, 6));
            case 0xA6: // FAST_WRITE start..end inclusive
                if (command.length < 3) return nak();
                int start = command[1] & 0xFF, end = command[2] & 0xFF;
                // Any page range is taken here, EEPROM pages included, while a real NTAG I2C plus
                // accepts FAST_WRITE only for the whole SRAM, pages 0xF0 to 0xFF, and NAKs other
                // ranges.
                if (end < start || command.length != 3 + 4 * (end - start + 1)) return nak();
                return write(start, end, Arrays.copyOfRange(command, 3, command.length));
            case 0xC2: // SECTOR_SELECT, first packet
                if (command.length != 2 || command[1] != (byte) 0xFF) return nak();
                sectorSelect = true;
                return new byte[]{ACK};
            default:
                return nak();
        }
    }

    private static byte[] nak() {
        return new byte[]{NAK};
    }

    private byte[] read(int start, int end) {
        byte[] out = new byte[(end - start + 1) * 4];
        boolean readsLastSramPage = false;
        for (int page = start; page <= end; page++) {
            int p = page & 0xFF;
            System.arraycopy(page(p), 0, out, (page - start) * 4, 4);
            if (p == SRAM_END && sector == 0) readsLastSramPage = true;
        }
        if (readsLastSramPage && mailbox == Mailbox.PHONE_MAY_READ) {
            // the phone has read the whole frame: the device pushes its next frame or opens the
            // mailbox for the phone again
            if (outgoing.isEmpty()) mailbox = Mailbox.PHONE_MAY_WRITE;
            else System.arraycopy(outgoing.poll(), 0, sram, 0, 64);
        }
        return out;
    }

    private byte[] page(int p) {
        if (sector == 1) return statusPage(p);
        if (sector != 0) return new byte[4];
        if (p == REGISTERS || p == REGISTERS + 1) return Arrays.copyOfRange(registers(), (p - REGISTERS) * 4, (p - REGISTERS) * 4 + 4);
        if (p >= SRAM) return mailbox == Mailbox.OFF ? new byte[4] : Arrays.copyOfRange(sram, (p - SRAM) * 4, (p - SRAM) * 4 + 4);
        if (p >= ACTIVITY && p < ACTIVITY + 4) return Arrays.copyOfRange(device.activityRecord, (p - ACTIVITY) * 4, (p - ACTIVITY) * 4 + 4);
        return Arrays.copyOfRange(memory, p * 4, p * 4 + 4);
    }

    /** Sector 1 from page 0: the EEPROM copy of the device status (Devicestatus), zeros beyond it. */
    private byte[] statusPage(int p) {
        byte[] status = device.dataSets.get(StandInDevice.DEVICE_STATUS);
        if (status == null || p * 4 + 4 > status.length) return new byte[4];
        return Arrays.copyOfRange(status, p * 4, p * 4 + 4);
    }

    /** NC_REG, LAST_NDEF_BLOCK, SRAM_MIRROR_BLOCK, WDT_LS, WDT_MS, I2C_CLOCK_STR, NS_REG, RFU */
    byte[] registers() {
        byte nc, ns;
        switch (mailbox) {
            case PHONE_MAY_WRITE: // PTHRU_ON, direction RF->I2C; RF_LOCKED, field present
                nc = 0x41;
                ns = 0x21;
                break;
            case PHONE_MAY_READ:  // PTHRU_ON, direction I2C->RF; RF_LOCKED, SRAM_RF_READY, field present
                nc = 0x40;
                ns = 0x29;
                break;
            default:              // pass-through off, field present
                nc = 0x00;
                ns = 0x01;
        }
        // Apart from NC_REG and NS_REG, which follow the mailbox state, these bytes are fixed
        // here, while a real tag loads its session registers from its configuration at power-on.
        return new byte[]{nc, 0x00, (byte) 0xF8, 0x48, 0x08, 0x01, ns, 0x00};
    }

    private byte[] write(int start, int end, byte[] bytes) {
        if (sector != 0) return nak();
        if (start >= SRAM) {
            if (mailbox != Mailbox.PHONE_MAY_WRITE) return nak();
            System.arraycopy(bytes, 0, sram, (start - SRAM) * 4, bytes.length);
            if (end == SRAM_END) frameWritten();
            return new byte[]{ACK};
        }
        // This stub NAKs writes to pages 2 and 3 as it does pages 0 and 1, while a real tag lets
        // the phone write pages 2 and 3 (lock bits and capability container) within their
        // one-time-programmable rules.
        if (start < 4 || end >= REGISTERS - 4) return nak();
        for (int page = start; page <= end; page++) {
            byte[] four = Arrays.copyOfRange(bytes, (page - start) * 4, (page - start) * 4 + 4);
            if (page >= ACTIVITY && page < ACTIVITY + 4) System.arraycopy(four, 0, device.activityRecord, (page - ACTIVITY) * 4, 4);
            else System.arraycopy(four, 0, memory, page * 4, 4);
        }
        return new byte[]{ACK};
    }

    /** The phone wrote the last SRAM page: the device takes the frame. */
    private void frameWritten() {
        List<byte[]> answer = device.onFrame(sram.clone());
        if (answer.isEmpty()) return;
        outgoing.addAll(answer);
        System.arraycopy(outgoing.poll(), 0, sram, 0, 64);
        mailbox = Mailbox.PHONE_MAY_READ;
    }

    /** The tag's user memory (sector 0, 1 KiB) as the phone would read it, registers and SRAM aside. */
    public synchronized byte[] memory() {
        byte[] copy = memory.clone();
        System.arraycopy(device.activityRecord, 0, copy, ACTIVITY * 4, 16);
        return copy;
    }
}

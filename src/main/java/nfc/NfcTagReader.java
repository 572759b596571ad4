package nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.util.Log;

import exceptions.DeviceCapabilityException;
import device.protocol.PacketUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Provides a communication with NFC tag.
 * To work - must be connected
 *
 * A Mifare Ultralight type 2 compatible tag.
 */
public class NfcTagReader {
    /** The connected tag. */
    private final MifareUltralight ultralight;
    private int mode;

    /**
     * Receive a Tag from Intent. Use Tag, receive earlier in NDEF_DISCOVERED intent
     * @param intent - get NFC object
     * @throws DeviceCapabilityException , if the intent carries no MIFARE Ultralight tag
     */
    NfcTagReader(Intent intent) throws DeviceCapabilityException {
        // MifareUltralight.get yields null when the tag lacks that technology, which the check
        // below turns into NOT_NFC_INTENT.
        ultralight =
                MifareUltralight.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        if (ultralight == null) {
            throw new DeviceCapabilityException(
                    DeviceCapabilityException.ErrorReason.NOT_NFC_INTENT);
        }
    }

    /** Join two byte array to one byte array */
    private static byte[] concat(byte[] a, byte[] b) {
        // A null input counts as empty, so concat(null, null) returns a zero-length array.
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Checks whether the intent is not one of the NFC discovery intents
     * @param intent obtaining from NFC Device
     * @return true if the action is none of TAG, TECH or NDEF discovered
     */
    static boolean isNonNdefIntent(Intent intent) {
        String action = intent.getAction();
        // A null action matches none of the constants, so such an intent counts as non-NDEF.
        return !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action);
    }

    /**
     * Read NDEF Records from NFC using intent
     * @param intent is initialised with NFC tag
     * @return NDEF records in good condition (formatted)
     * @throws FormatException - see keys
     * @throws IOException - if something wrong with connection
     * @throws DeviceCapabilityException  - specific for device exceptions
     */
    public static NdefRecord[] readNdefRecords(final Intent intent)
            throws FormatException, IOException, DeviceCapabilityException {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final MifareUltralight ultralight = MifareUltralight.get(tag);
        // Closing first drops any earlier connection of this object, so connect starts from a
        // known state.
        ultralight.close();
        ultralight.connect();
        try {
            ultralight.setTimeout(1000);

            // read the TLV header from page 4
            byte[] tlvBuffer = readBytes(ultralight, 4, 4);
            // Keeps only the four TLV header bytes; copyOf zero-pads if the tag returned fewer.
            tlvBuffer = Arrays.copyOf(tlvBuffer, 4);
            // check Type-Length-Value data block
            if (tlvBuffer[0] != (byte) 3) {
                // Type 0x03 marks an NDEF message TLV; any other first byte is rejected.
                throw new DeviceCapabilityException(
                        DeviceCapabilityException.ErrorReason.FALSE_TLV);
            }

            int messageLength;
            int offset;
            // message size marks as 00..FE
            if (tlvBuffer[1] != (byte) 0xFF) {
                // Short form, for example 0x20 gives 32 bytes with the value starting at byte 2.
                messageLength = tlvBuffer[1] & 0xFF;
                offset = 2;
            }
            // or message size marks as FF followed by a 2-byte length
            else {
                // Long form, for example 0xFF 0x01 0x2C gives 300 bytes with the value starting at
                // byte 4.
                messageLength = ((((tlvBuffer[2] << 8) & 0xFF00) | (tlvBuffer[3] & 0xFF)));
                offset = 4;
            }
            // read all needed bytes, plus offset
            tlvBuffer = readBytes(ultralight, 4, offset + messageLength);
            // strip the TLV header
            tlvBuffer = Arrays.copyOfRange(tlvBuffer, offset, tlvBuffer.length);
            // Cuts any trailing page bytes past the message; copyOf zero-pads if the tag returned
            // fewer bytes.
            tlvBuffer = Arrays.copyOf(tlvBuffer, messageLength);

            final NdefMessage ndefMessage = new NdefMessage(tlvBuffer);
            return ndefMessage.getRecords();
        } finally {
            // Closed again, also when the read fails, so the session's own connect() is the only
            // connection to the tag
            ultralight.close();
        }
    }



    /**
     * Read tag pages to buffer (array)
     * @param ultralight - tag to read
     * @param offset : number of the page to start
     * @param length : length of result array
     * @return : data from offset to offset + length
     * @throws IOException : if something wrong with NFC connection
     * @throws TagLostException : if the tag gives no answer
     */
    public static byte[] readBytes(
            final MifareUltralight ultralight, final int offset, final int length)
            throws IOException {
        // Poll for transient EEPROM writing is completed
        waitForEeprom(ultralight);
        // The end page rounds up to whole pages, for example offset 4 and length 34 give end page
        // 4 + 9 = 13.
        final int endPage = (int) (offset + Math.ceil((double) length / PAGE_SIZE));
        // Each answer must fit the maximum transceive length, so the pages are read in pieces, as
        // in readAllPages
        final int readPages = (ultralight.getMaxTransceiveLength() - 2) / PAGE_SIZE;
        byte[] result = null;
        for (int page = offset; page <= endPage; page += readPages) {
            // full ReadCmd with 1 page or more
            final byte[] readCmd = {READ_CMD, (byte) page, (byte) Math.min(page + readPages - 1, endPage)};
            final byte[] pages = ultralight.transceive(readCmd);
            if (pages == null) throw new TagLostException();
            result = concat(result, pages);
        }
        // Truncates to length, or zero-pads when the tag answered with fewer bytes.
        return Arrays.copyOf(result, length);
    }

    /**
     * Send a transceive command and check if the answer is null
     * @param tagCommand - bytes sent to the tag
     * @return - result bytes from the tag
     * @throws IOException - in case when result value = null
     */
    private byte[] transceive(byte[] tagCommand) throws IOException {
        final byte[] result = ultralight.transceive(tagCommand);
        if (result == null) throw new IOException("null");
        return result;
    }

    /**
     * Polls the session registers at page 0xEC until the tag can be accessed,
     * or 1 second has passed.
     */
    private static void waitForEeprom(final MifareUltralight ultralight) throws IOException {
        // The reply is read as session register bytes, with byte 0 as NC_REG and byte 6 as NS_REG.
        final byte[] readRegistersCmd = {READ_PAGE_CMD, (byte) 0xEC};
        byte[] result;
        //wait 1000 milliseconds to protect program from infinity loop
        long timeToStop = System.currentTimeMillis() + 1000;
        boolean passThrough, i2cLocked, rfLocked;
        // Loops until pass-through is off and I2C holds no lock, or RF holds the lock without I2C,
        // bounded by one second.
        do {
            result = ultralight.transceive(readRegistersCmd);
            // byte 0 is NC_REG, byte 6 is NS_REG
            passThrough = (result[0] >> 6 & 1) == 1;
            i2cLocked = (result[6] >> 6 & 1) == 1;
            rfLocked = (result[6] >> 5 & 1) == 1;
        } while ((passThrough || i2cLocked) && (!rfLocked || i2cLocked)
                && System.currentTimeMillis() < timeToStop);
        // Only a poll that ends strictly after the deadline throws; reaching a free state earlier
        // returns normally.
        if (System.currentTimeMillis() > timeToStop) throw new IOException("Can't read EEPROM");
    }

    /**
     * Free the port for other apps connected
     * @throws IOException - something with responses of Google NFC library
     */
    public void close() throws IOException {
        Log.i("gate", "closed");
        try {
            // On failure the close is tried once more, and a second IOException propagates to the
            // caller.
            ultralight.close();
        } catch (IOException e) {
            // there is some problem with NFC module
            e.printStackTrace();
            ultralight.close();
        }
    }

    /**
     * Connect to tag to read/write data
     * @throws IOException if the connection fails
     */
    public void connect() throws IOException {
        ultralight.connect();
        ultralight.setTimeout(1000);
        Log.i("gate", "connected");
    }

    /** Mifare Ultralight key constants */
    private static final byte READ_PAGE_CMD = 0x30;
    private static final byte READ_CMD = 0x3A;
    private static final byte PASSWORD = (byte) 0xA6;
    private static final byte VC__C_SEL_0 = (byte) 0xF0;
    private static final byte PAGE_SIZE = 4;
    private static final byte FIELD_ID = (byte) 0xFF;

    /**
     * Read all tag pages from the start page to the end page (both included)
     * with a single read command.
     * @throws IOException : if something wrong with connection! catch somewhere else
     * @return the bytes read from the tag
     */
    protected byte[] readPages(int startPage, int endPage) throws IOException {
        final byte[] readCmd = {READ_CMD, (byte) startPage, (byte) endPage};
        return transceive(readCmd);
    }

    /**
     * Send password to get Authenticate access
     * @param password
     * @throws IOException
     * @return response from tag
     */
    protected byte[] sendPasswordCommand(byte[] password) throws IOException {
        // Command layout is these three header bytes followed by the password, so a 64-byte key
        // gives 67 bytes.
        final byte[] header = {PASSWORD, VC__C_SEL_0, FIELD_ID};
        final byte[] passwordCmd = new byte[password.length + header.length];
        System.arraycopy(header, 0, passwordCmd, 0, header.length);
        System.arraycopy(password, 0, passwordCmd, header.length, password.length);
        return transceive(passwordCmd);
    }

    /**
     * Read @byteCount of bytes from NFC Tag at the @offset page.
     *
     * @param offset     : address of reading page (8 bit range)
     * @param byteCount maximum reading buffer length, typically the number of bytes
     * @return : A byte array containing the response from the tag
     * @throws IOException : reconnect
     */
    public byte[] readBytesAt(final int offset, final int byteCount) throws IOException {
        //read all needed pages and cut to the @byteCount
        ultralight.setTimeout(500);
        // For example, offset 4 and 16 bytes give lastPage 8.
        final int lastPage = (int) (offset + Math.ceil((double) byteCount / PAGE_SIZE));

        waitForEeprom(ultralight);

        byte[] result = readPages(offset, lastPage);
        if (result == null) throw new TagLostException();

        ultralight.setTimeout(500);
        return Arrays.copyOf(result, byteCount);
    }

    /**
     *
     * @param startPage is address of reading page (8 bit range)
     * @param endPage : last page to read
     * @return : A byte array containing the result from the tag
     * @throws IOException : if something wrong with NFC connection

     */
    public byte[] readAllPages(int startPage, final int endPage) throws IOException {
        final int maxTransceiveLength = ultralight.getMaxTransceiveLength();
        byte[] result = null;
        // Read tag in pieces that fit the maximum transceive length
        setMode(1);
        while (startPage <= endPage) {
            // For example, a maximum transceive length of 253 gives (253 - 2) / 4 = 62 pages per
            // chunk.
            int readPages = (maxTransceiveLength - 2) / PAGE_SIZE;   // max read pages
            int lastReadPage = startPage + readPages - 1;           // it should be <= endPage
            // The last chunk is clipped, so pages 0 to 100 are read as 0..61 and 62..100.
            lastReadPage = lastReadPage <= endPage ? lastReadPage : endPage;
            result = concat(
                    result,
                    readPages(startPage, lastReadPage));
            startPage += readPages;
        }
        setMode(0);
        // Returns null when startPage is already past endPage, because no chunk is read.
        return result;
    }

    /** Read Tag Id */
    public byte[] getTagId() {
        return ultralight.getTag().getId();
    }

    /**
     * Reads the session register bytes, starting at page 0xEC.
     * The byte order is given by {@link TagStatus.SessionRegister}.
     */
    public byte[] readSessionRegisters() throws IOException {
        //read all needed pages and cut to the register count
        final byte pageEC = (byte) 0xEC;
        // The eight register bytes fill two pages, so the end page is 0xED; the result is cut to
        // eight bytes.
        final byte pageEnd = (byte) (pageEC + TagStatus.SessionRegister.values().length / PAGE_SIZE - 1);

        final byte[] result = readPages(pageEC, pageEnd);
        if (result == null) throw new TagLostException();
        return Arrays.copyOf(result, TagStatus.SessionRegister.values().length);
    }

    /** Reads pages 0xF0 to 0xFF */
    byte[] readConfigPages() throws IOException {
        final byte pageF0 = (byte) 0xF0;
        final byte pageFF = (byte) 0xFF;
        return readPages(pageF0, pageFF);
    }

    public boolean setMode(int modeToSet) throws IOException {
        // Returns at once without any tag traffic when the requested mode is already recorded.
        if (modeToSet == mode) return true;

        final byte[] setMode = {
                (byte) modeToSet,
                (byte) 0,
                (byte) 0,
                (byte) 0};
        final byte[] getSector = {(byte) 0xC2, (byte) 0xFF};

        byte[] result = ultralight.transceive(getSector);
        if (result == null)  throw new TagLostException();
        // A one-byte reply with both bits of 0x0A clear is taken as a refusal.
        if (result.length == 1 && (result[0] & 0xA) == 0) return false;

        try {
            result = ultralight.transceive(setMode);
            if (result == null)  throw new TagLostException();
            if (result.length == 1 && (result[0] & 0xA) == 0) return false;
            mode = modeToSet;
        } catch (Exception ex){
            // Any exception from the second exchange, TagLostException included, is swallowed; the
            // mode is still recorded and true is returned.
            mode = modeToSet;
        }
        return true;

    }

    /**
     * Sends the given key, cut or padded to 64 bytes, as password command (a FAST_WRITE of the
     * 64-byte SRAM)
     * @return : true if the tag answers with 0x0A
     * @throws IOException
     */
    boolean writeSram(byte[] arg) throws IOException {
        // Zero-filled, so a shorter key is padded with zero bytes up to 64.
        final byte[] buffer = new byte[64];
        // Cut or extend key to 64 bytes
        if (arg.length > 64) arg = Arrays.copyOf(arg, 64);
        else if (arg.length < 64) {
            System.arraycopy(arg, 0, buffer, 0, arg.length);
            arg = buffer;
        }

        // Only a key of exactly 64 bytes is passed on as the caller's own array; shorter and
        // longer keys use a copy.
        PacketUtils.setSequenceNumber(arg);
        final byte[] result = sendPasswordCommand(arg);
        // Only a first reply byte of 0x0A counts as success.
        return (result != null && result[0] == 0x0A);
    }
}

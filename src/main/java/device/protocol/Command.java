/*
 * Maps each device command to a fixed two-byte code and builds the four-byte header that opens a
 * command frame. fromCode turns a received code back into a constant, and toHeader packs the
 * security flags, fragment bits and frame type into byte 0 and puts the code in bytes 2 and 3.
 */
package device.protocol;

import java.util.Arrays;

/**
 * Command codes: two bytes, the enum ordinal in byte 0 and 0x00 in byte 1 (FE 00, FF 00 and FF FF
 * are fixed). The device stand-in answers through the same table.
 */
public enum Command {

    /**
     * fromCode also returns this for any unknown code, so an unmatched code cannot be told apart
     * from a real 00 00.
     */
    empty(new byte[]{0x00, 0x00}, false),

    authentication(new byte[]{0x01, 0x00}, true),
    resetLater(new byte[]{0x02, 0x00}, true),
    reset1(new byte[]{0x03, 0x00}, true),
    initializeFwUpdate(new byte[]{0x04, 0x00}, true),
    transferFwUpdate(new byte[]{0x05, 0x00}, false),
    verifyFwUpdate(new byte[]{0x06, 0x00}, false),
    activateFwUpdateLater(new byte[]{0x07, 0x00}, true),
    buildRSL(new byte[]{0x08, 0x00}, true),
    setUnixTime(new byte[]{0x09, 0x00}, true),
    getUnixTime(new byte[]{0x0A, 0x00}, false),
    getIsoDataTimeString(new byte[]{0x0B, 0x00}, false),
    writeWhiteList(new byte[]{0x0C, 0x00}, true),
    clearWhiteList(new byte[]{0x0D, 0x00}, true),

    readErrorLog(new byte[]{0x0E, 0x00}, true),
    clearErrorLog(new byte[]{0x0F, 0x00}, true),
    readConfigurations(new byte[]{0x10, 0x00}, true),
    writeConfigurations(new byte[]{0x11, 0x00}, true),
    readTime(new byte[]{0x12, 0x00}, true),
    writeTime(new byte[]{0x13, 0x00}, true),
    readDate(new byte[]{0x14, 0x00}, true),
    writeDate(new byte[]{0x15, 0x00}, true),
    setPassword(new byte[]{0x16, 0x00}, true),
    resetSettings(new byte[]{0x17, 0x00}, true),

    getDelayResult(new byte[]{0x18, 0x00}, false),
    getStartIndexFwUpdate(new byte[]{0x19, 0x00}, false),
    closeSession(new byte[]{0x1A, 0x00}, false),
    write_generic(new byte[]{0x1B, 0x00}, true),
    read_generic(new byte[]{0x1C, 0x00}, true),
    clear_generic(new byte[]{0x1D, 0x00}, true),
    write_generic_encrypted(new byte[]{0x1E, 0x00}, true),
    read_generic_encrypted(new byte[]{0x1F, 0x00}, true),
    setup_mode(new byte[]{0x20, 0x00}, true),
    shipping_mode(new byte[]{0x21, 0x00}, false),
    auth_request(new byte[]{0x22, 0x00}, false),
    auth_response(new byte[]{0x23, 0x00}, true),

    writeDeviceAddress(new byte[]{(byte) 0xFE, 0x00}, true),  // Set address
    reserved(new byte[]{(byte) 0xFF, 0x00}, true),
    abort(new byte[]{(byte) 0xFF, (byte) 0xFF}, false);


    /**
     * The constant keeps this array itself, and toHeader copies it into each header.
     */
    private final byte[] code;
    /**
     * Selects the fragment bits in toHeader: first_fragment when true, not_fragment otherwise.
     */
    private final boolean expectsReply;

    /**
     * Compares whole arrays, so the input must be exactly these two bytes; a null or differently
     * sized array matches nothing and yields empty.
     */
    public static Command fromCode(byte[] code) {
        for (Command command : values()) {
            if (Arrays.equals(command.code, code)) {
                return command;
            }
        }
        return empty;
    }

    Command(byte[] code, boolean expectsReply) {
        this.code = code;
        this.expectsReply = expectsReply;
    }

    /**
     * For example, authentication with encrypted true and signed false gives 0x10 | 0x40 | 0x00 =
     * 0x50, so the header is {0x50, 0x00, 0x01, 0x00}.
     */
    public byte[] toHeader(boolean encrypted, boolean signed) {
        byte[] header = new byte[4];


        header[0] = (byte) ((encrypted ? 1 : 0) << 4); // bit 4
        header[0] |= (signed ? 1 : 0) << 5; // bit 5
        header[0] |= expectsReply ? FragmentType.first_fragment.getHeaderBits() :
                FragmentType.not_fragment.getHeaderBits(); // Bit 6-7, fragment definition
        header[0] |= FrameType.command.getCode(); // Bit 0-3, frame definition

        // Byte 1 is never written and stays 0.
        System.arraycopy(code, 0, header, 2, 2);

        return header;
    }

}

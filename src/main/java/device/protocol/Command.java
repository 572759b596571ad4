package device.protocol;

import java.util.Arrays;

public enum Command {

    empty(new byte[]{0x00, 0x00}, false),

    authentication(new byte[]{}, true),
    resetLater(new byte[]{}, true),
    reset1(new byte[]{}, true),
    initializeFwUpdate(new byte[]{}, true),
    transferFwUpdate(new byte[]{}, false),
    verifyFwUpdate(new byte[]{}, false),
    activateFwUpdateLater(new byte[]{}, true),
    buildRSL(new byte[]{}, true),
    setUnixTime(new byte[]{}, true),
    getUnixTime(new byte[]{}, false),
    getIsoDataTimeString(new byte[]{}, false),
    writeWhiteList(new byte[]{}, true),
    clearWhiteList(new byte[]{}, true),

    readErrorLog(new byte[]{}, true),
    clearErrorLog(new byte[]{}, true),
    readConfigurations(new byte[]{}, true),
    writeConfigurations(new byte[]{}, true),
    readTime(new byte[]{}, true),
    writeTime(new byte[]{}, true),
    readDate(new byte[]{}, true),
    writeDate(new byte[]{}, true),
    setPassword(new byte[]{}, true),
    resetSettings(new byte[]{}, true),

    getDelayResult(new byte[]{}, false),
    getStartIndexFwUpdate(new byte[]{}, false),
    closeSession(new byte[]{}, false),
    write_generic(new byte[]{}, true),
    read_generic(new byte[]{}, true),
    clear_generic(new byte[]{}, true),
    write_generic_encrypted(new byte[]{}, true),
    read_generic_encrypted(new byte[]{}, true),
    setup_mode(new byte[]{}, true),
    shipping_mode(new byte[]{}, false),
    auth_request(new byte[]{}, false),
    auth_response(new byte[]{}, true),

    writeDeviceAddress(new byte[]{(byte) 0xFE, 0x00}, true),  // Set address
    reserved(new byte[]{(byte) 0xFF, 0x00}, true),
    abort(new byte[]{(byte) 0xFF, (byte) 0xFF}, false);


    private final byte[] code;
    private final boolean expectsReply;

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

    public byte[] toHeader(boolean encrypted, boolean signed) {
        byte[] header = new byte[4];


        header[0] = (byte) ((encrypted ? 1 : 0) << 4); // bit 4
        header[0] |= (signed ? 1 : 0) << 5; // bit 5
        header[0] |= expectsReply ? FragmentType.first_fragment.getHeaderBits() :
                FragmentType.not_fragment.getHeaderBits(); // Bit 6-7, fragment definition
        header[0] |= FrameType.command.getCode(); // Bit 0-3, frame definition

        System.arraycopy(code, 0, header, 2, 2);

        return header;
    }

}

/*
 * Turns a device reply into an update status: the first two bytes select the command and a zero
 * third byte means success.
 */
package device.protocol;

import java.util.Arrays;

public enum UpdateStatus {
    UNDEFINED,
    NO_COMMANDS,
    VERIFY_FALSE,
    VERIFY_TRUE,
    INIT_FALSE,
    INIT_TRUE,
    CLEARED,
    NOT_CLEARED;

    /**
     * response needs at least three bytes, or response[2] throws. For example, an
     * initializeFwUpdate code followed by 0x00 gives INIT_TRUE. For the empty command or an
     * unlisted one, the status byte is ignored.
     */
    public static UpdateStatus fromBytes(byte[] response) {
        Command command = Command.fromCode(Arrays.copyOfRange(response, 0, 2));
        boolean success = response[2] == 0x00;
        switch (command){
            case initializeFwUpdate:
                return success ? UpdateStatus.INIT_TRUE : UpdateStatus.INIT_FALSE;
            case verifyFwUpdate:
                return success ? UpdateStatus.VERIFY_TRUE : UpdateStatus.VERIFY_FALSE;
            case clear_generic:
                return success ? UpdateStatus.CLEARED : UpdateStatus.NOT_CLEARED;
            case empty:
                return UpdateStatus.NO_COMMANDS;
            default:
                return UpdateStatus.UNDEFINED;
        }
    }
}

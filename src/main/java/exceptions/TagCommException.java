/*
 * Checked exception whose message is the CommErrorType's name, or "null" if none is given. The
 * payload array is kept by reference, so getPayload returns that same array and changes to it show
 * through.
 */
package exceptions;

/**
 * NFC communication error with its type and the frame that caused it (may be null).
 */
public class TagCommException extends Exception {

    public enum CommErrorType {
        I2C_BUSY,
        THREAD_INTERRUPTED,
        DEACTIVATED_SRAM
    }

    private final CommErrorType type;
    private final byte[] payload;

    public TagCommException(CommErrorType type, byte[] payload) {
        super(String.valueOf(type));
        this.type = type;
        this.payload = payload;
    }

    public CommErrorType getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}

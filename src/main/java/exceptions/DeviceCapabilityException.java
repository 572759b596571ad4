/*
 * Checked exception that carries one ErrorReason. Its message is the reason's name, or "null" when
 * none is given, and getReason returns the same value.
 */
package exceptions;

/**
 * The intent or tag is not a supported NFC device, or its NDEF content is unusable.
 */
public class DeviceCapabilityException extends Exception {

    public enum ErrorReason {
        NOT_NFC_INTENT,
        BAD_NDEF_FORMAT,
        FALSE_TLV,
        NOT_WEP_DEVICE,
        DAMAGED_NDEF,
        NOT_SUPPORTED
    }

    private final ErrorReason reason;

    public DeviceCapabilityException(ErrorReason reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }

    public ErrorReason getReason() {
        return reason;
    }
}

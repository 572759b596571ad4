package device.protocol;

/**
 * Frame type codes kept in the low four bits of a header's first byte; Command.toHeader writes
 * command here.
 */
public enum FrameType {
    command((byte)0x0),
    data((byte)0x1),
    ack((byte)0x2),
    busy((byte)0x3),
    invalid_command((byte)0x4),
    invalid_data((byte)0x5),
    command_forbidden((byte)0x6),
    permission_denied((byte)0x7),
    ack_delayed_result((byte)0x8),
    sequence_error((byte)0xA),
    buffer_overflow((byte)0xB),
    command_error((byte)0xC),
    command_param_error((byte)0xD),
    abort((byte)0xF);

    private final byte code;

    public byte getCode() {
        return code;
    }

    FrameType(byte code) {
        this.code = code;
    }

    public static FrameType fromCode(byte code) {
        for (FrameType frameType : values()) {
            // Only the low nibble counts, so 0x52 gives ack, while 0x9, 0xE and 0xF all come back
            // as abort.
            if ((code & (byte)0xF) == frameType.getCode()) {
                return frameType;
            }
        }
        return abort;
    }
}

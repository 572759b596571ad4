package device.protocol;

/**
 * Two-bit fragment position kept in bits 6-7 of a header's first byte; last_fragment gives header
 * bits 0xC0.
 */
public enum FragmentType {
    not_fragment((byte) 0b00),
    first_fragment((byte) 0b01),
    middle_fragment((byte) 0b10),
    last_fragment((byte) 0b11);

    private final byte code;

    public byte getHeaderBits() {
        return (byte) (code<< 6);
    }

    FragmentType(byte b) {
        this.code = b;
    }

    public static FragmentType fromByte(byte b) {
        for(FragmentType v : values()){
            // Both sides widen with the same sign, so every masked byte matches one constant.
            if((b & (byte)0b11000000) == v.getHeaderBits()) {
                return v;
            }
        }
        return null;
    }
}

package app.oms;

import resources.SelfTestMessages;

/**
 * If SecurityProfile = 0, the payload is sent as plain text, otherwise,
 * eBLT is encrypting and authenticating the payload data using the selected
 * security profile.
 */
public enum SecurityProfile {
    SECURITY_PROFILE_0((byte) 0x00, SelfTestMessages.securityProfile0),
    SECURITY_PROFILE_A((byte) 0x05, SelfTestMessages.securityProfileA),
    SECURITY_PROFILE_B((byte) 0x07, SelfTestMessages.securityProfileB);

    final byte code;
    final int label;

    SecurityProfile(byte code, int label){
        this.code = code;
        this.label = label;
    }

    /**
     * Unrecognized bytes decode to SECURITY_PROFILE_0, the plaintext profile. A zero byte written
     * for a null profile therefore reads back as SECURITY_PROFILE_0.
     */
    public static SecurityProfile fromBytes(byte[] code) {
        switch (code[0]) {
            case 0x00: return SECURITY_PROFILE_0;
            case 0x05: return SECURITY_PROFILE_A;
            case 0x07: return SECURITY_PROFILE_B;
        }
        return SECURITY_PROFILE_0;
    }

    public byte[] toBytes() {
        return new byte[]{code};
    }

    @Override
    public String toString() {
        return String.valueOf(label);
    }
}

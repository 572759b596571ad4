package app.oms;

import resources.SelfTestMessages;

/**
 * Enum RxMode specifies the set of reception modes available.
 * <p>
 * A mode basically represents a setting for the two Electronic Sub-Assemblies the
 * ESA_A connected to Sub-Band-Link A and the ESA_B connected to Sub-Band-Link
 * B. Depending on the selected mode, a specific FrameFormat is used to decode
 * the Sub-Band Record Marker Type markeMask after preamble by a specific ESA. Every
 * mode uses a specific chip rate, e.g., for preamble decoding or data decoding.
 * <p>
 * The RxMode the UMF-device has to listen to is specified with the following
 * ConfigParameters:
 * <p>
 * <ul>
 * <li> rxMode: dedicated communication mode (e.g. S, T, or C).
 * <li> fFormatRx: choose the sub-band to listen to. Available: A, B, A+B.
 * </ul>
 * <p>
 * In contrast to memfrlo the umf_dev will receive multiple frames (if the
 * reception mode RxMode = S is selected), if multiple frames overlap.
 */
public enum RxMode {
    /**
     * Wire codes start at 3 and differ from TxMode's codes for the same letter.
     */
    MODE_S((byte)0x03, SelfTestMessages.modeS),
    MODE_T((byte)0x04, SelfTestMessages.modeT),
    MODE_C((byte)0x05, SelfTestMessages.modeC),
    MODE_TC((byte)0x06, SelfTestMessages.modeTc);

    private final byte code;
    private final int label;

    RxMode(byte code, int label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Hard-codes the constructor codes, so both must change together. Unknown bytes, including 0,
     * decode to MODE_S.
     */
    public static RxMode fromBytes(byte[] buf) {
        switch (buf[0]) {
            case 3: return MODE_S;
            case 4: return MODE_T;
            case 5: return MODE_C;
            case 6: return MODE_TC;
        }
        return MODE_S;
    }

    public byte[] toBytes() {
        return new byte[]{code};
    }

    /**
     * Returns the label number as decimal text, not the constant name; use name() for that.
     */
    @Override
    public String toString() {
        return String.valueOf(label);
    }
}

package app.oms;

import resources.SelfTestMessages;

/**
 * Enum TxMode specifies the set of transmission modes available for an OMS
 * slave device to select from.
 * <p>
 * TxMode = S is the default transmission mode, the Mode supported by all OMS
 * slave devices. \This mode can also be used to send multiple frames with the
 * flags ‑txFrameCount and ‑txFrameDistance. Using TxMode = T (Tango), it is
 * possible to ‘call’ an OMS slave device. The OMS slave device then starts to
 * transmit its frame in Mode S. In this mode, only one frame can be
 * transmitted – the value of the parameters ‑txFrameCount and
 * ‑txFrameDistance will thus have no effect on an OMS slave device
 * transmitting in Mode T. TxMode = C (Cha-Cha) is similar to TxMode = T but the
 * OMS slave device temporarily switches to Rx Mode = C after transmitting a
 * frame to receive commands from an OMS master device. OMS slave devices that
 * support TxMode = C use radio transmitters with a capacity up to 2s to listen
 * to incoming commands.
 * <p>
 * All OMS slave devices have to be configured in such a way that they are
 * transmitting either one single frame after being turned on, or that they are
 * transmitting multiple frames within the first 60 minutes after being
 * configured (in-service). If a metering device has to be reconfigured after
 * having been deployed, this can be done using the field workflow class. After
 * the period of configuration, the transmitting of frames has to cease even
 * if the OMS slave device is still switched on and continues to measure (some)
 * data periodically.
 */
public enum TxMode {
    /**
     * Codes 0 to 2 are the single byte written by toBytes; they are not interchangeable with
     * RxMode's codes for the same letters.
     */
    MODE_S((byte)0x00, SelfTestMessages.modeS),
    MODE_T((byte)0x01, SelfTestMessages.modeT),
    MODE_C((byte)0x02, SelfTestMessages.modeC);

    private final byte code;
    private final int label;

    TxMode(byte code, int label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unknown bytes fall back to MODE_S. Since MODE_S is code 0, the zero byte OmsConfig writes
     * for a null txMode reads back as MODE_S, and such a config compares equal to one holding
     * MODE_S.
     */
    public static TxMode fromBytes(byte[] code) {
        switch (code[0]) {
            case 0: return MODE_S;
            case 1: return MODE_T;
            case 2: return MODE_C;
        }
        return MODE_S;
    }

    public byte[] toBytes() {
        return new byte[]{code};
    }

    @Override
    public String toString() {
        return String.valueOf(label);
    }
}

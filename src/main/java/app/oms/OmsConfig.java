package app.oms;

import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import util.ByteCodec;
import function.ByteDecoder;

/**
 * Most of the parameters are specified in the OMS standard document.
 * Common definitions can be found in the memfrlo document, too.
 * OmsConfig class can be converted from/to
 * java.io.Serializable and java.nio.ByteBuffer.
 */
public class OmsConfig implements Serializable {
    /**
     * Sum of all ConfigParam lengths. Seven one-byte fields give 7.
     */
    public static final int totalLength = ConfigParam.totalLength();

    private int txInterval;
    private int dutyCycle;

    private RxMode rxMode;
    private TxMode txMode;

    private SecurityProfile securityProfile;

    private FrameFormatTx fFormatTx;
    private FrameFormatRx fFormatRx;

    /**
     * Fields are read in ConfigParam declaration order, one slice each. A null array gives null.
     * Fewer than totalLength bytes throws BufferUnderflowException, and trailing bytes are
     * ignored.
     */
    public static OmsConfig fromBytes(byte[] buf) {
        if(buf == null){
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        OmsConfig c = new OmsConfig();
        for (ConfigParam p: ConfigParam.values()) {
            byte[] b = new byte[p.length];
            bb.get(b);
            Object t = p.parser.decode(b);
            switch (p) {
                case rxMode:
                    c.setRxMode((RxMode) t);
                    break;
                case txMode:
                    c.setTxMode((TxMode) t);
                    break;
                case txInterval:
                    // A null decoded value becomes 0 here.
                    c.setTxInterval(t != null ? (int) t : 0);
                    break;
                case securityProfile:
                    c.setSecurityProfile((SecurityProfile) t);
                    break;
                case fFormatTx:
                    c.setFFormatTx((FrameFormatTx) t);
                    break;
                case fFormatRx:
                    c.setFFormatRx((FrameFormatRx) t);
                    break;
                case dutyCycle:
                    // The decoded value must be a non-null Integer; the cast unboxes it.
                    c.setDutyCycle((int) t);
                    break;
                // Only reached if a ConfigParam constant is added without a case here.
                default:
                    Log.wtf("OmsConfig", "do we have another config Parameter?!!");
                    break;
            }

        }
        return c;
    }

    /**
     * dutyCycle: Specifies how many times per hour a frame is
     * transmitted.
     * <p>
     * Impact on hardware: It should be noted, that an OMS slave device has
     * to support exactly one setting (not mandatory!) of the dutyCycle in
     * the range of 1 ... 15 (max) seen from a regulatory point of view.
     */
    public int getDutyCycle() {
        return dutyCycle;
    }

    /**
     * fFormatRx: Specifies if an OMS slave device shall transmit or
     * receive frames either on A, B, or on both links.
     * <p>
     * Impact on hardware: While the setting A_B is mandatory, the setting
     * A and B are optional.
     * <p>
     * In the case of fFormatRx = A_B the OMS slave device receives
     * messages in both sub-bands within the respective temporal time
     * interval. In the case of fFormatRx = A, the OMS slave device
     * omits the reception of all messages sent in B. In the case of
     * fFormatRx = B, A is ignored instead.
     *
     * @see FrameFormatTx
     */
    public FrameFormatRx getFFormatRx() {
        return fFormatRx;
    }

    /**
     * fFormatTx: defines on which sub-band an OMS slave device
     * transmits a message.
     * <p>
     * fFormatTx = A specifies the sub-band A. This setting is also used
     * if both sub-bands are available (A and B).
     * <p>
     * fFormatTx = B specifies the sub-band B. This setting is optional
     * and might be used by OMS devices that are restricted to axis B
     * only, e.g., laptops.
     *
     * @see FrameFormatRx
     */
    public FrameFormatTx getFFormatTx() {
        return fFormatTx;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OmsConfig)) {
            return false;
        }
        // Compares serialized bytes, so fields that encode the same are equal. txInterval 0 and
        // 256 both write byte 0, and a null txMode writes the same zero byte as MODE_S.
        return Arrays.equals(((OmsConfig) obj).toByteBuffer().array(), toByteBuffer().array());
    }

    /**
     * rxMode: dedicated communication mode (e.g. S, T, or C).
     * By default, Rx Mode = S is selected at startup.
     * <p>
     * If a device supports Rx Mode = T, it is able to “call” OMS slave
     * devices on axis B and wake them up.
     * <p>
     * In the case of Rx Mode = C , an OMS slave device is able to receive
     * commands from a UMF device within the first 2s after transmission.
     *
     * @see RxMode
     */
    public RxMode getRxMode() {
        return rxMode;
    }

    /**
     * securityProfile: Specifies the method to secure an OMS slave
     * device’s data payload.
     * <p>
     * Security profiles are defined based on a bit field with a length of one
     * byte.
     * <p>
     * The principle is that in the case of securityProfile = 0, the payload is
     * sent as plaintext. If the first bit in securityProfile is set to 1, eBLT is
     * used. The two following bits specify the ciphering mode. The
     * remaining bits specify the cipher block size. The values for
     * securityProfile are thus
     * defined as follows:
     * <p>
     * - securityProfile = 0: no security.
     * <p>
     * - securityProfile = 00000101: eBLT with ciphering mode AES in
     * counter mode and a cipher block size of 4 byte. In the eBLT
     * approach, a MAC vector is secured in every frame.
     * <p>
     * - securityProfile = 00000111: similar to securityProfile = A with a
     * difference in the ciphering mode AES EAX, while the cipher block
     * size remains the same. The decision as to which of both modes
     * is chosen depends on the requirements of the manufacturer. This
     * profile offers an increased security level compared to profile A.
     *
     * @see SecurityProfile
     */
    public SecurityProfile getSecurityProfile() {
        return securityProfile;
    }

    /**
     * txInterval: fixed transmission interval (without randomization) in
     * [s].
     * <p>
     * To choose this parameter, one can refer to e.g., ETSI EN 300 220
     * as the exact values are regulatory dependent and not in the scope of
     * this standard. For example, in Europe the duty cycle in the 863 MHz
     * band is 0.1 % and in the 434 MHz band 10 %.
     * <p>
     * If ‑txInterval = 0 is set, the device doesn’t transmit in at a fixed
     * time interval.
     */
    public int getTxInterval() {
        return txInterval;
    }

    @Override
    public int hashCode() {
        // Hashes the serialized bytes that equals compares, so configs that equals treats as
        // equal (txInterval 0 and 256, a null field and its zero-byte constant) hash alike, and
        // unset fields hash as zeros.
        return Arrays.hashCode(toByteBuffer().array());
    }

    /**
     * transmission mode (e.g. S, T, or C).
     * By default, Tx Mode = S is selected at startup.
     * <p>
     * Tx Mode = T is used by OMS master devices to “call” OMS slave
     * devices on the sub-band axis B to wake them up. After a
     * deployment action has occurred, the OMS slave device typically
     * switches back to Tx Mode = S and Rx Mode = S.
     * <p>
     * If OMS slave devices can be called (Tx Mode = T), they have to support
     * Rx Mode = T.
     * <p>
     * Devices with Tx Mode = S can optionally support Tx Mode = C. OMS
     * slave devices that support TxMode = C primarily transmit frames in
     * axis A. Contrary to the other modes, the duty cycle is disregarded if
     * TxMode = T is set. Consequently, OMS slave devices might
     * transmit frames with a random duty cycle not complying with OMS
     * regulations.
     *
     * @see TxMode
     */
    public TxMode getTxMode() {
        return txMode;
    }

    /**
     * see {@link #getDutyCycle()}
     */
    public void setDutyCycle(int dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    /**
     * see {@link #getFFormatRx()}
     */
    public void setFFormatRx(FrameFormatRx fFormatRx) {
        this.fFormatRx = fFormatRx;
    }

    /**
     * see {@link #getFFormatTx()}
     */
    public void setFFormatTx(FrameFormatTx fFormatTx) {
        this.fFormatTx = fFormatTx;
    }

    /**
     * see {@link #getRxMode()}
     */
    public void setRxMode(RxMode rxMode) {
        this.rxMode = rxMode;
    }

    /**
     * @return sorted byte array with a configuration that can be handled by oms device
     * see {@link ConfigParam} for order
     */
    public ByteBuffer toByteBuffer() {
        // One byte per field in ConfigParam order, matching fromBytes. Arrays.copyOf pads with
        // zeros or truncates to each declared length.
        ByteBuffer buf = ByteBuffer.allocate(totalLength);
        for(ConfigParam p : ConfigParam.values()) {
            switch(p){
                case rxMode:
                    if (getRxMode() != null) {
                        buf.put(Arrays.copyOf(getRxMode().toBytes(), p.length));
                    } else {
                        // A null field is written as zeros. fromBytes decodes that back to the
                        // enum's fallback constant, not to null.
                        buf.put(new byte[p.length]);
                    }
                    break;
                case txMode:
                    if (getTxMode() != null) {
                        buf.put(Arrays.copyOf(getTxMode().toBytes(), p.length));
                    } else {
                        buf.put(new byte[p.length]);
                    }
                    break;
                case txInterval:
                    // Only the low 8 bits survive, e.g. 300 is written as 44. fromBytes cannot
                    // restore larger values.
                    buf.put(Arrays.copyOf(new byte[]{(byte) getTxInterval()}, p.length));
                    break;
                case securityProfile:
                    if (getSecurityProfile() != null) {
                        buf.put(Arrays.copyOf(getSecurityProfile().toBytes(), p.length));
                    } else {
                        buf.put(new byte[p.length]);
                    }
                    break;
                case fFormatTx:
                    if (getFFormatTx() != null) {
                        buf.put(Arrays.copyOf(getFFormatTx().toBytes(), p.length));
                    } else {
                        buf.put(new byte[p.length]);
                    }
                    break;
                case fFormatRx:
                    if (getFFormatRx() != null) {
                        buf.put(Arrays.copyOf(getFFormatRx().toBytes(), p.length));
                    } else {
                        buf.put(new byte[p.length]);
                    }
                    break;
                case dutyCycle:
                    // Writes one byte directly, which matches only because dutyCycle's length is
                    // 1. Values above 255 are truncated like txInterval.
                    buf.put((byte) getDutyCycle());
                    break;
                default:
                    Log.wtf("OmsConfig", "do we have another config Parameter?!!");
                    break;
            }
        }
        // Resets position to 0 so readers and put(ByteBuffer) see all totalLength bytes.
        buf.flip();
        return buf;
    }

    /**
     * see {@link #getSecurityProfile()}
     */
    public void setSecurityProfile(SecurityProfile securityProfile) {
        this.securityProfile = securityProfile;
    }

    /**
     * see {@link #getTxInterval()}
     */
    public void setTxInterval(int txInterval) {
        this.txInterval = txInterval;
    }

    /**
     * see {@link #getTxMode()}
     */
    public void setTxMode(TxMode txMode) {
        this.txMode = txMode;
    }


    /**
     * Declaration order is the byte order on the wire. Reordering or inserting constants changes
     * the format both read and written.
     */
    enum ConfigParam {
        rxMode(1, RxMode::fromBytes),
        txMode(1, TxMode::fromBytes),
        txInterval(1, ByteCodec::bytesToInt),
        securityProfile(1, SecurityProfile::fromBytes),
        fFormatTx(1, FrameFormatTx::fromBytes),
        fFormatRx(1, FrameFormatRx::fromBytes),
        dutyCycle(1, ByteCodec::bytesToInt);

        private final ByteDecoder<byte[], Serializable> parser;
        private final int length;

        /**
         * parser turns a slice of exactly length bytes into the field value.
         */
        ConfigParam(int length, ByteDecoder<byte[], Serializable> parser){
            this.length = length;
            this.parser = parser;
        }

        public int getLength() {
            return length;
        }
        public static int totalLength() {
            int l = 0;
            for (ConfigParam p : values()) {
                l += p.getLength();
            }
            return l;
        }

    }

}

/*
 * Stand-in for the device (test and start use only, not app code): the radio device behind the
 * tag's SRAM mailbox. It reads each 64-byte frame the phone writes with the app's own
 * device.protocol classes (one code table for both sides), gathers argument and data fragments,
 * serves the command from the state a device file gave it, keeps what the phone writes, and
 * answers with status or (fragmented) data frames.
 */
package standin;

import device.protocol.Command;
import device.protocol.FragmentType;
import device.protocol.FrameHeader;
import device.protocol.FrameType;
import device.protocol.PacketUtils;
import device.protocol.SecurePayload;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public final class StandInDevice {

    public static final String SETTINGS = "Settings", DEVICE_STATUS = "Devicestatus", WHITELIST = "Whitelist",
            RSL = "RSL", CREDENTIALS = "Credentials", STATUS_FLAGS = "Statusflags";

    private final DeviceFile file;
    private final SecureRandom random = new SecureRandom();

    // ---- state kept for the whole run (the device file's start values, then the phone's writes)
    final Map<String, byte[]> dataSets = new LinkedHashMap<>();
    private final Map<String, byte[]> factory = new LinkedHashMap<>();
    String password;
    boolean busy;
    boolean passThrough;
    boolean shippingMode;
    byte[] setupConfig;
    long clockOffsetSeconds;
    byte[] activityRecord;
    byte[] fwHeader;
    final ByteArrayOutputStream fwImage = new ByteArrayOutputStream();
    byte[] fwActivation;

    // ---- state of one tap
    private boolean authenticated;
    private byte[] nonce;
    private Command command;
    private ByteArrayOutputStream args;
    private boolean argsDone;
    private byte[] data;
    private int dataFill;
    private byte[] delayedResult = new byte[3];

    StandInDevice(DeviceFile file) {
        this.file = file;
        for (Map.Entry<String, byte[]> e : file.dataSets.entrySet()) {
            dataSets.put(e.getKey(), e.getValue().clone());
            factory.put(e.getKey(), e.getValue().clone());
        }
        String pw = file.get("password", "");
        password = pw.isEmpty() ? null : pw;
        busy = file.flag("busy");
        passThrough = !"off".equals(file.get("passThrough", "on"));
        clockOffsetSeconds = Long.parseLong(file.get("unixTime", "0")) == 0 ? 0
                : Long.parseLong(file.get("unixTime", "0")) - System.currentTimeMillis() / 1000;
        activityRecord = Arrays.copyOf(DeviceFile.hex(file.get("activity", "")), 16);
    }

    public DeviceFile getFile() {
        return file;
    }

    // ---- read-back for tests: the device state now
    /** A copy of data set NAME ("Settings", "Devicestatus", "Whitelist", "RSL", "Credentials"), null if the device has none. */
    public byte[] dataSet(String name) {
        byte[] set = dataSets.get(name);
        return set == null ? null : set.clone();
    }

    public String getPassword() {
        return password;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isShippingMode() {
        return shippingMode;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** The 36-byte OperationConfig of the last setup_mode, or null. */
    public byte[] getSetupConfig() {
        return setupConfig == null ? null : setupConfig.clone();
    }

    public long getUnixTime() {
        return deviceTime();
    }

    public byte[] getActivityRecord() {
        return activityRecord.clone();
    }

    /** The firmware bytes received so far, and the activation argument (null until activated). */
    public byte[] getFirmwareImage() {
        return fwImage.toByteArray();
    }

    public byte[] getFirmwareActivation() {
        return fwActivation == null ? null : fwActivation.clone();
    }

    /** A new tap: the phone's session starts over, the device keeps its data. */
    void newSession() {
        authenticated = false;
        nonce = null;
        command = null;
        args = null;
        data = null;
    }

    long deviceTime() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    // ------------------------------------------------------------------ frames

    /**
     * Takes one frame the phone wrote to the SRAM. Returns the frames the device answers with,
     * in order (empty: no answer, the mailbox stays open for the phone's next frame).
     */
    List<byte[]> onFrame(byte[] frame) {
        FrameType type = FrameType.fromCode(frame[0]);
        FragmentType fragment = FragmentType.fromByte(frame[0]);
        List<byte[]> answer = new ArrayList<>();
        if (type == FrameType.ack) return answer;
        if (type == FrameType.command && (fragment == FragmentType.not_fragment || fragment == FragmentType.first_fragment)) {
            command = lookup(frame[2], frame[3]);
            args = null;
            argsDone = false;
            data = null;
            if (command == null) return status(FrameType.invalid_command);
            // a busy device still serves the session (ping, authentication) and abort
            if (busy && command != Command.abort && command != Command.empty
                    && command != Command.auth_request && command != Command.auth_response) return busyFrame();
            if (fragment == FragmentType.first_fragment) {
                args = new ByteArrayOutputStream();
                return status(FrameType.ack);
            }
            if (takesData(command)) return status(FrameType.ack);
            return execute();
        }
        if (command == null) return status(FrameType.sequence_error);
        if (type == FrameType.command) {
            if (args == null || argsDone) return status(FrameType.sequence_error);
            args.write(frame, 2, 62);
            if (fragment == FragmentType.middle_fragment) return answer;
            argsDone = true;
            if (takesData(command)) return status(FrameType.ack);
            return execute();
        }
        if (type == FrameType.data) {
            if (!takesData(command)) return status(FrameType.invalid_data);
            int offset = 2;
            if (fragment == FragmentType.not_fragment || fragment == FragmentType.first_fragment) {
                int size = PacketUtils.readDataSize(frame);
                int count = PacketUtils.readFragmentCount(frame);
                if (count < PacketUtils.fragmentCount(size)) return status(FrameType.invalid_data);
                data = new byte[size];
                dataFill = 0;
                offset = 7;
            } else if (data == null) {
                return status(FrameType.sequence_error);
            }
            int len = Math.min(data.length - dataFill, 64 - offset);
            System.arraycopy(frame, offset, data, dataFill, len);
            dataFill += len;
            if (fragment == FragmentType.first_fragment || fragment == FragmentType.middle_fragment) return answer;
            if (dataFill != data.length) return status(FrameType.invalid_data);
            return execute();
        }
        return status(FrameType.invalid_command);
    }

    private static boolean takesData(Command command) {
        return command == Command.write_generic || command == Command.write_generic_encrypted
                || command == Command.transferFwUpdate;
    }

    /** The two code bytes of a command, from the app's own Command.toHeader (null: no code). */
    static byte[] codeOf(Command command) {
        try {
            return Arrays.copyOfRange(command.toHeader(false, false), 2, 4);
        } catch (RuntimeException noCode) {
            return null;
        }
    }

    static Command lookup(byte b0, byte b1) {
        for (Command c : Command.values()) {
            byte[] code = codeOf(c);
            if (code != null && code[0] == b0 && code[1] == b1) return c;
        }
        return null;
    }

    private byte[] argBytes() {
        return args == null ? new byte[0] : args.toByteArray();
    }

    /** An argument that is text (a label): the bytes up to the zero padding. */
    private String argText() {
        byte[] a = argBytes();
        int end = 0;
        while (end < a.length && a[end] != 0) end++;
        return new String(a, 0, end, StandardCharsets.US_ASCII);
    }

    /** An argument that is a SecurePayload packet [mode][len][len bytes]. */
    private byte[] argPacket() {
        byte[] a = argBytes();
        if (a.length < 2) return null;
        int len = a[1] & 0xFF;
        return a.length < 2 + len ? null : Arrays.copyOf(a, 2 + len);
    }

    // ------------------------------------------------------------------ commands

    private List<byte[]> execute() {
        Command c = command;
        command = null;
        if (needsAuth(c)) return status(FrameType.permission_denied);
        switch (c) {
            case empty:
                return status(FrameType.ack);
            case auth_request:
                return authRequest();
            case auth_response:
                return authResponse();
            case read_generic:
                return read(argText());
            case read_generic_encrypted: {
                String label = decryptLabel();
                if (label == null) return status(FrameType.command_param_error);
                return encryptedAnswer(label);
            }
            case write_generic:
                return write(argText(), data);
            case write_generic_encrypted: {
                String label = decryptLabel();
                byte[] plain = label == null ? null : decrypt(data);
                if (plain == null) return status(FrameType.command_param_error);
                return write(label, plain);
            }
            case clear_generic:
                return clear(argText());
            case setPassword:
                return setPassword();
            case setup_mode:
                setupConfig = Arrays.copyOf(argBytes(), 36);
                return status(FrameType.ack);
            case shipping_mode:
                shippingMode = true;
                return status(FrameType.ack);
            case setUnixTime:
                clockOffsetSeconds = le(argBytes(), 0, 4) - System.currentTimeMillis() / 1000;
                return status(FrameType.ack);
            case getUnixTime:
                return dataFrames(leBytes(deviceTime(), 4));
            case abort:
                // a firmware update under way (activity 0x70, 0x71) is not aborted
                if (busy && (activityRecord[4] & 0xF0) == 0x70) return status(FrameType.command_error);
                busy = false;
                activityRecord = new byte[16];
                System.arraycopy(leBytes(deviceTime(), 4), 0, activityRecord, 0, 4);
                activityRecord[4] = (byte) 0xFF;
                return status(FrameType.ack);
            case closeSession:
                delayedResult = new byte[3];
                return status(FrameType.ack);
            case getDelayResult:
                return dataFrames(delayedResult.clone());
            case initializeFwUpdate:
                return initFirmware();
            case getStartIndexFwUpdate: {
                if (fwHeader == null) return status(FrameType.command_error);
                byte[] answer = new byte[20];
                System.arraycopy(leBytes(fwImage.size(), 4), 0, answer, 0, 4);
                System.arraycopy(fwHeader, 8, answer, 4, 16);
                return dataFrames(answer);
            }
            case transferFwUpdate:
                if (fwHeader == null) return status(FrameType.command_error);
                fwImage.write(data, 0, data.length);
                return status(FrameType.ack);
            case verifyFwUpdate: {
                if (fwHeader == null) return status(FrameType.command_error);
                boolean complete = fwImage.size() == new FrameHeader(fwHeader).getPayloadLength();
                delayedResult = result(Command.verifyFwUpdate, complete);
                return status(FrameType.ack_delayed_result);
            }
            case activateFwUpdateLater:
                fwActivation = Arrays.copyOf(argBytes(), 4);
                return status(FrameType.ack);
            default:
                return status(FrameType.invalid_command);
        }
    }

    private boolean needsAuth(Command c) {
        if (password == null || authenticated) return false;
        return c != Command.auth_request && c != Command.auth_response && c != Command.abort;
    }

    private static byte[] result(Command c, boolean ok) {
        byte[] code = codeOf(c);
        return new byte[]{code[0], code[1], (byte) (ok ? 0 : 1)};
    }

    private List<byte[]> authRequest() {
        if (password == null) return status(FrameType.ack);
        int mode = Integer.parseInt(file.get("authMode", "1"));
        nonce = new byte[16];
        random.nextBytes(nonce);
        byte[] challenge = new byte[18];
        challenge[0] = (byte) mode;
        challenge[1] = 16;
        System.arraycopy(nonce, 0, challenge, 2, 16);
        return dataFrames(challenge);
    }

    private List<byte[]> authResponse() {
        byte[] packet = argPacket();
        if (nonce == null || packet == null) return status(FrameType.sequence_error);
        byte[] pw = password.getBytes(StandardCharsets.UTF_8);
        byte[] message = new byte[nonce.length + pw.length];
        System.arraycopy(nonce, 0, message, 0, nonce.length);
        System.arraycopy(pw, 0, message, nonce.length, pw.length);
        // The answer is computed with the app's own SecurePayload, so both sides share one MAC.
        byte[] expected;
        if (packet[0] == SecurePayload.SecurityMode.AES_CMAC.getCode()) {
            expected = new SecurePayload(SecurePayload.SecurityMode.AES_CMAC, pw, message).encryptAesCmac();
        } else if (packet[0] == SecurePayload.SecurityMode.SHA_256.getCode()) {
            expected = new SecurePayload(SecurePayload.SecurityMode.SHA_256, pw, message).sha256();
        } else {
            return status(FrameType.command_param_error);
        }
        nonce = null;
        authenticated = Arrays.equals(expected, Arrays.copyOfRange(packet, 2, packet.length));
        return status(authenticated ? FrameType.ack : FrameType.permission_denied);
    }

    /** The session key, derived as the app's SecurePayload does: HMAC-SHA256(password, IMEI)[0:16]. */
    private byte[] sessionKey() {
        byte[] pw = password == null ? null : password.getBytes(StandardCharsets.UTF_8);
        return SecurePayload.hmacSha256(pw, file.get("imei", "").getBytes(), 16);
    }

    private String decryptLabel() {
        byte[] packet = argPacket();
        if (packet == null || packet[0] != (byte) SecurePayload.SecurityMode.AES_CBC_WITH_IV.getCode()) return null;
        byte[] label = decrypt(Arrays.copyOfRange(packet, 2, packet.length));
        return label == null ? null : new String(label, StandardCharsets.US_ASCII);
    }

    /** IV || AES-CBC ciphertext under the session key; null when it does not decrypt. */
    private byte[] decrypt(byte[] ivAndCipher) {
        if (ivAndCipher == null || ivAndCipher.length < 32) return null;
        return new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, sessionKey(), ivAndCipher).decryptAesCbcWithIv();
    }

    private byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey(), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<byte[]> encryptedAnswer(String label) {
        byte[] set = current(label);
        return set == null ? status(FrameType.command_param_error) : dataFrames(encrypt(set));
    }

    /** The data set as the device hands it out now (the status carries the device clock). */
    private byte[] current(String label) {
        byte[] set = dataSets.get(label);
        if (set == null) return null;
        if (label.equals(DEVICE_STATUS) && set.length == 464)
            System.arraycopy(leBytes(deviceTime(), 4), 0, set, 20, 4);
        return set.clone();
    }

    private List<byte[]> read(String label) {
        byte[] set = current(label);
        return set == null ? status(FrameType.command_param_error) : dataFrames(set);
    }

    private List<byte[]> write(String label, byte[] bytes) {
        byte[] set = dataSets.get(label);
        if (set == null || bytes == null || label.equals(DEVICE_STATUS) || label.equals(RSL))
            return status(FrameType.command_param_error);
        Integer offset = file.writeOffsets.get(label);
        if (offset != null) {
            if (offset + bytes.length > set.length) return status(FrameType.invalid_data);
            System.arraycopy(bytes, 0, set, offset, bytes.length);
        } else if (label.equals(SETTINGS) && bytes.length != set.length) {
            return status(FrameType.invalid_data);
        } else {
            dataSets.put(label, bytes.clone());
        }
        return status(FrameType.ack);
    }

    private List<byte[]> clear(String label) {
        byte[] set = dataSets.get(label);
        if (label.equals(STATUS_FLAGS)) {
            byte[] status = dataSets.get(DEVICE_STATUS);
            if (status != null && status.length >= 40) Arrays.fill(status, 32, 40, (byte) 0);
        } else if (label.equals(SETTINGS) && set != null) {
            dataSets.put(label, factory.get(label).clone());
        } else if (label.equals(CREDENTIALS) && set != null) {
            dataSets.put(label, new byte[]{1, 0});
        } else if (set != null) {
            dataSets.put(label, new byte[0]);
        } else {
            return status(FrameType.command_param_error);
        }
        if (file.flag("delayedClear")) {
            delayedResult = result(Command.clear_generic, true);
            return status(FrameType.ack_delayed_result);
        }
        return status(FrameType.ack);
    }

    /**
     * args = [03][30] AES-CBC(key = current password, zero IV) of: new password, a zero, the
     * current password, zero-filled to 32 bytes. A key or check that does not match is refused.
     */
    private List<byte[]> setPassword() {
        byte[] packet = argPacket();
        if (packet == null || packet[0] != (byte) SecurePayload.SecurityMode.AES_CBC.getCode())
            return status(FrameType.command_param_error);
        byte[] current = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(current, 16), "AES"), new IvParameterSpec(new byte[16]));
            plain = cipher.doFinal(packet, 2, packet.length - 2);
        } catch (Exception wrongKey) {
            return status(FrameType.command_error);
        }
        int end = 0;
        while (end < plain.length && end < 16 && plain[end] != 0) end++;
        int at = end < 16 ? end + 1 : end;
        if (plain.length < at + current.length
                || !Arrays.equals(current, Arrays.copyOfRange(plain, at, at + current.length)))
            return status(FrameType.command_error);
        password = end == 0 ? null : new String(plain, 0, end, StandardCharsets.UTF_8);
        return status(FrameType.ack);
    }

    private List<byte[]> initFirmware() {
        byte[] header = Arrays.copyOf(argBytes(), 28);
        boolean resume = fwHeader != null && Arrays.equals(header, fwHeader);
        if (!resume) fwImage.reset();
        fwHeader = header;
        fwActivation = null;
        delayedResult = result(Command.initializeFwUpdate, new FrameHeader(header).getPayloadLength() > 0);
        return status(FrameType.ack_delayed_result);
    }

    // ------------------------------------------------------------------ answers

    static List<byte[]> status(FrameType type) {
        List<byte[]> frames = new ArrayList<>();
        byte[] frame = new byte[64];
        frame[0] = type.getCode();
        frames.add(frame);
        return frames;
    }

    private List<byte[]> busyFrame() {
        List<byte[]> frames = status(FrameType.busy);
        System.arraycopy(activityRecord, 0, frames.get(0), 2, 16);
        command = null;
        return frames;
    }

    /** A data answer: first frame with size and fragment count and 57 bytes, then 62 bytes a frame. */
    static List<byte[]> dataFrames(byte[] payload) {
        List<byte[]> frames = new ArrayList<>();
        int count = Math.max(1, PacketUtils.fragmentCount(payload.length));
        byte[] first = new byte[64];
        first[0] = (byte) ((count == 1 ? FragmentType.not_fragment : FragmentType.first_fragment).getHeaderBits()
                | FrameType.data.getCode());
        System.arraycopy(leBytes(payload.length, 3), 0, first, 2, 3);
        System.arraycopy(leBytes(count, 2), 0, first, 5, 2);
        int done = Math.min(57, payload.length);
        System.arraycopy(payload, 0, first, 7, done);
        frames.add(first);
        for (int i = 1; i < count; i++) {
            byte[] frame = new byte[64];
            frame[0] = (byte) ((i == count - 1 ? FragmentType.last_fragment : FragmentType.middle_fragment).getHeaderBits()
                    | FrameType.data.getCode());
            int len = Math.min(62, payload.length - done);
            System.arraycopy(payload, done, frame, 2, len);
            done += len;
            frames.add(frame);
        }
        return frames;
    }

    static byte[] leBytes(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = (byte) (value >>> (8 * i));
        return out;
    }

    static long le(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size && offset + i < bytes.length; i++) value |= (bytes[offset + i] & 0xFFL) << (8 * i);
        return value;
    }
}

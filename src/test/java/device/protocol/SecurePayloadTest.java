package device.protocol;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The challenge answer (protocol notes §6.1) and the encrypted generic read/write (§6.2), computed here with javax.crypto. */
public class SecurePayloadTest {

    private static final byte[] PW = "Secret-7".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IMEI = "356938035643809".getBytes(StandardCharsets.US_ASCII);

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** AES-CMAC (RFC 4493) of a message of whole blocks: the last block is masked with subkey K1. */
    private static byte[] cmac(byte[] key, byte[] msg) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] l = aes.doFinal(new byte[16]);
        byte[] k1 = new byte[16];
        for (int j = 0; j < 16; j++) k1[j] = (byte) ((l[j] << 1) | (j < 15 ? (l[j + 1] & 0xFF) >> 7 : 0));
        if ((l[0] & 0x80) != 0) k1[15] ^= (byte) 0x87;
        byte[] x = new byte[16];
        for (int i = 0; i < msg.length; i += 16) {
            for (int j = 0; j < 16; j++) x[j] ^= (byte) (msg[i + j] ^ (i + 16 == msg.length ? k1[j] : 0));
            x = aes.doFinal(x);
        }
        return x;
    }

    private static byte[] aesCbc(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    @Test
    public void cmacAnswerSignsNonceAndPasswordZeroPaddedToTheNextBlock() throws Exception {
        // 8 + 8 bytes fill a block and still get a zero block; 5 + 8 are padded to 16
        for (int nonceLength : new int[]{8, 5}) {
            byte[] nonce = new byte[nonceLength];
            new Random(nonceLength).nextBytes(nonce);
            SecurePayload answer = new SecurePayload(PW, concat(new byte[]{1, (byte) nonce.length}, nonce));
            answer.buildPacket();
            byte[] data = concat(nonce, PW);
            byte[] mac = cmac(Arrays.copyOf(PW, 16), Arrays.copyOf(data, 16 * (data.length / 16 + 1)));
            assertArrayEquals(concat(new byte[]{1, 16}, mac), answer.getResult());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void sha256AnswerHashesNonceAndPasswordAndOtherModesAreRefused() throws Exception {
        byte[] nonce = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 11, 12};
        SecurePayload answer = new SecurePayload(PW, concat(new byte[]{2, (byte) nonce.length}, nonce));
        answer.buildPacket();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(concat(nonce, PW));
        assertArrayEquals(concat(new byte[]{2, 32}, hash), answer.getResult());
        new SecurePayload(PW, concat(new byte[]{3, (byte) nonce.length}, nonce));
    }

    @Test
    public void sessionKeyIsHmacSha256OfTheImeiUnderThePassword() throws Exception {
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(PW, "HmacSHA256"));
        assertArrayEquals(Arrays.copyOf(hmac.doFinal(IMEI), 16), SecurePayload.hmacSha256(PW, IMEI, 16));
        // no password: the empty key, which HMAC pads to a block of zeros
        hmac.init(new SecretKeySpec(new byte[64], "HmacSHA256"));
        assertArrayEquals(Arrays.copyOf(hmac.doFinal(IMEI), 16), SecurePayload.hmacSha256(null, IMEI, 16));
    }

    @Test
    public void genericPayloadIsIvAndCiphertextUnderTheSessionKeyBothWays() throws Exception {
        byte[] key = SecurePayload.hmacSha256(PW, IMEI, 16);
        byte[] label = "Devicestatus".getBytes(StandardCharsets.US_ASCII);
        SecurePayload request = new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, key, label);
        request.buildPacket();
        byte[] packet = request.getResult();
        assertArrayEquals(new byte[]{4, (byte) (packet.length - 2)}, Arrays.copyOf(packet, 2));
        byte[] iv = Arrays.copyOfRange(packet, 2, 18);
        assertArrayEquals(label, aesCbc(Cipher.DECRYPT_MODE, key, iv, Arrays.copyOfRange(packet, 18, packet.length)));
        request.buildPacket(); // a fresh IV each time
        assertFalse(Arrays.equals(iv, Arrays.copyOfRange(request.getResult(), 2, 18)));
        // the device's answer: IV || ciphertext, no header
        byte[] status = new byte[464];
        new Random(5).nextBytes(iv);
        new Random(6).nextBytes(status);
        byte[] answer = concat(iv, aesCbc(Cipher.ENCRYPT_MODE, key, iv, status));
        SecurePayload reply = new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, key, answer);
        reply.decryptIfNeeded();
        assertArrayEquals(status, reply.getResult());
        reply = new SecurePayload(SecurePayload.SecurityMode.AES_CBC_WITH_IV, SecurePayload.hmacSha256(null, IMEI, 16), answer);
        reply.decryptIfNeeded();
        assertNull(reply.getResult());
    }
}

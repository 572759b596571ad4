/*
 * Builds and reads the security block of a packet: a type byte, a length byte, then a SHA-256
 * digest, an AES-CMAC tag, AES-CBC ciphertext with a zero IV, or AES-CBC ciphertext prefixed by a
 * random IV. Constructors take a key and data, or pack a username and password into a 32-byte
 * block keyed by the password, or take a received block and append the key to its body.
 * buildPacket or decryptIfNeeded stores the outcome for getResult, which is null before either
 * runs.
 */
package device.protocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class SecurePayload {
    private final SecurityMode type;
    /**
     * Only the first 16 bytes serve as the AES key, zero-padded when shorter.
     */
    private final byte[] key;
    private final byte[] data;
    private byte[] result;

    public static int getHeaderSize() {
        // Matches the type and length bytes that buildPacket puts before the result.
        return 2;
    }

    public SecurePayload(SecurityMode type, byte[] key, byte[] data) {
        this.key = key;
        this.type = type;
        this.data = data;
    }

    public SecurePayload(String username, String password, SecurityMode type) {
        byte[] hashInput = new byte[2 * 16];
        // A username under 16 bytes is followed by one zero byte before the password, so "bob" and
        // "pw" fill bytes 0-2, leave byte 3 zero and put the password at 4-5; together they must
        // fit in 32 bytes or arraycopy throws.
        int keyOffset = (username.getBytes().length < 16) ? username.getBytes().length + 1 : username.getBytes().length;
        System.arraycopy(username.getBytes(), 0, hashInput, /*destination starting index = */0, username.getBytes().length);
        System.arraycopy(password.getBytes(), 0, hashInput, /*destination starting index = */keyOffset, password.getBytes().length);

        this.type = type;
        this.key  = password.getBytes();
        this.data = hashInput;
    }


    // Received packet
    public SecurePayload(byte[] key, byte[] packet) {

        // 1st and 2nd bytes are "header": type and length
        byte[] body = Arrays.copyOfRange(packet, 2, packet.length);
        // The key goes after the body, so hashing or MACing this data covers both together.
        byte[] input = new byte[body.length+key.length];
        System.arraycopy(body, 0, input, /*destination starting index = */0, body.length);
        System.arraycopy(key, 0, input, /*destination starting index = */body.length, key.length);

        // Only CMAC and SHA-256 blocks are accepted; any other type byte throws
        // IllegalArgumentException.
        if (packet[0] == SecurityMode.AES_CMAC.getCode()) {
            type = SecurityMode.AES_CMAC;
        } else if (packet[0] == SecurityMode.SHA_256.getCode()) {
            type = SecurityMode.SHA_256;
        } else {
            throw new IllegalArgumentException();
        }
        this.key = key;
        this.data = input;
    }


    private void setResult(byte[] result) {
        this.result = result;
    }


    /// Serialization and cryptography
    public byte[] encryptAesCbc() {
        byte[] iv = new byte[16]; // assume default IV
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5 padding rounds up to the next 16-byte multiple and adds a full block when the
            // length already is one, so 32 bytes of data give 48; any failure is printed and
            // returns null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] encryptAesCbcWithRandomIv() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");

            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            int blockSize = cipher.getBlockSize();
            byte[] randomIvBytes = new byte[blockSize];
            // The IV comes from SHA1PRNG, and its length is the cipher block size, 16 for AES.
            sr.nextBytes(randomIvBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(randomIvBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] result = cipher.doFinal(data);

            // Concatenate IV and the rest of data.
            byte[] finalResult = new byte[result.length + blockSize];
            System.arraycopy(randomIvBytes, 0, finalResult, /*destination starting index = */0, blockSize);
            System.arraycopy(result, 0, finalResult, /*destination starting index = */blockSize, result.length);

            // The result is the IV followed by the ciphertext, so 32 bytes of data give 16 + 48 =
            // 64; decryptAesCbcWithIv expects this layout.
            return finalResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] encryptAesCmac() {
        // Zero-pads to the next multiple of 16 and always adds bytes: 20 bytes become 32, and 32
        // become 48.
        byte[] input = Arrays.copyOf(data, 16 * ((data.length / 16) + 1));
        KeyParameter aesKey = new KeyParameter(Arrays.copyOf(key, 16));
        AESEngine aes = new AESEngine();
        CMac cmac = new CMac(aes);
        cmac.init(aesKey);
        cmac.update(input, 0, input.length);

        // CMac over AES yields a 16-byte tag.
        byte[] out = new byte[cmac.getMacSize()];
        cmac.doFinal(out, 0);

        return out;
    }

    public byte[] sha256() {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        md.update(data);
        return  md.digest();
    }

    public void decryptIfNeeded() {
        // Other modes leave result untouched.
        if(type == SecurityMode.AES_CBC_WITH_IV) {
            setResult(decryptAesCbcWithIv());
        }
    }

    public byte[] decryptAesCbcWithIv() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");

            byte[] randomIvBytes = new byte[cipher.getBlockSize()];
            // The first block of data is the IV and the rest is ciphertext; data shorter than a
            // block, a wrong key or bad padding end in the catch and return null.
            byte[] actualData = new byte[data.length - cipher.getBlockSize()];

            System.arraycopy(data, 0, randomIvBytes, /*destination starting index = */0, cipher.getBlockSize());
            System.arraycopy(data, cipher.getBlockSize(), actualData, /*destination starting index = */0, data.length - cipher.getBlockSize());

            IvParameterSpec ivSpec = new IvParameterSpec(randomIvBytes);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(actualData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void buildPacket() {
        byte[] result;

        switch (type) {
            case SHA_256:
                result = sha256();
                break;
            case AES_CMAC:
                result = encryptAesCmac();
                break;
            case AES_CBC:
                result = encryptAesCbc();
                break;
            case AES_CBC_WITH_IV:
                result = encryptAesCbcWithRandomIv();
                break;
            default:
                return;
        }
        byte[] payload = new byte[2 + result.length]; //+2 for type and length

        payload[0] = (byte) type.getCode();
        // The length is cast to a byte, so lengths over 255 wrap; CMAC gives {0x01, 0x10, tag} and
        // SHA-256 gives {0x02, 0x20, digest}.
        payload[1] = (byte) result.length;
        System.arraycopy(result, 0, payload, 2, result.length);

        setResult(payload);
    }

    public byte[] getResult() {
        return this.result;
    }

    /// Static helpers
    public static byte[] hmacSha256(byte[] keyBytes, byte[] dataBytes, int length) {
        // HMAC-SHA256 is truncated to its first length bytes; null key bytes select NullHmacKey,
        // and a failure before the array is allocated returns null.
        byte[] signature = null;

        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            SecretKey secretKey = keyBytes != null ? new SecretKeySpec(keyBytes, "HmacSHA256") : new NullHmacKey();
            hmac.init(secretKey);
            byte[] result = hmac.doFinal(dataBytes);

            signature = new byte[length];
            System.arraycopy(result, 0, signature, /*destination starting index = */0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * Used as the key when hmacSha256 gets null key bytes: algorithm HMAC, RAW format and an empty
     * encoding.
     */
    public static class NullHmacKey implements SecretKey {
        @Override
        public String getAlgorithm() {
            return "HMAC";
        }

        @Override
        public byte[] getEncoded() {
            return new byte[0];
        }

        @Override
        public String getFormat() {
            return "RAW";
        }
    }

    /**
     * The code is the first byte of a built payload and is matched against the first byte of a
     * received one.
     */
    public enum SecurityMode{
        AES_CMAC(1),
        SHA_256(2),
        AES_CBC(3),
        AES_CBC_WITH_IV(4);

        final int code;

        SecurityMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}

// Stand-in for the password keyboard's native crypto library (libpassguard_jni), which can't be
// had. AES and MD5 come from the JDK, SM2/SM3/SM4 from BouncyCastle. Keys are the UTF-8 bytes of
// the key text, zero-padded or cut to 16 bytes; AES and SM4 run in ECB mode with PKCS#5/7
// padding and give base64; MD5, SM3 and SM2 (C1C2C3, on sm2p256v1) give hex.
package cn.com.torlario;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

public class PassguardEncryptUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh session key. */
    public static int getKey() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    private static byte[] key16(String key) {
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    private static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key16(key), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String aesEncrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String aesDecrypt(String cipherText, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText), key), StandardCharsets.UTF_8);
    }

    /** AES under the caller's key. */
    public static String Encrypt(String text, String key) {
        return aesEncrypt(text, key);
    }

    public static String md5Encrypt(String text) {
        try {
            return Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sm3Encrypt(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    public static String sm4Encrypt(String text, String key) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(true, new KeyParameter(key16(key)));
            byte[] in = text.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            return Base64.getEncoder().encodeToString(Arrays.copyOf(out, n));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SM2 under the public key point (x, y) given in hex. */
    public static String sM2Encrypt(String x, String y, String userId, String text) {
        try {
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
            ECPublicKeyParameters key = new ECPublicKeyParameters(
                    curve.getCurve().createPoint(new BigInteger(x, 16), new BigInteger(y, 16)), domain);
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(key, RANDOM));
            byte[] in = text.getBytes(StandardCharsets.UTF_8);
            return Hex.toHexString(engine.processBlock(in, 0, in.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The strength level of a password, "0" to "3": one for each kind of character it mixes
     * (digits, letters, others) beyond the first; under six characters it is "0".
     */
    public static String sign(String x, String y, String text) {
        if (text.length() < 6) {
            return "0";
        }
        int kinds = (text.matches(".*\\d.*") ? 1 : 0) + (text.matches(".*[a-zA-Z].*") ? 1 : 0)
                + (text.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        return String.valueOf(Math.max(0, kinds - 1) + (text.length() >= 10 ? 1 : 0));
    }
}

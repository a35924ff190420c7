/*
 * Encrypts a UTF-8 string with an RSA public key given as base64 X.509 text, and gives back the
 * ciphertext as standard base64.
 */
package fox.core.security.rsa;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtils {

    /** RSA/PKCS#1 with a base64 X.509 public key; the ciphertext comes back in base64. */
    public static String encrypt(String data, String publicKey) throws Exception {
        // The MIME decoder skips line breaks, so a key body wrapped over several lines still
        // decodes.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // A single doFinal means the input must fit one RSA block, which is the key size in bytes
        // minus 11 for PKCS#1 padding. For example, a 2048-bit key takes at most 245 bytes, and
        // longer input throws.
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}

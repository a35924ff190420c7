/*
 * Robolectric tests that drive KeyboardDevice actions on a PayTestActivity and record every
 * callback. Showing a keyboard registers a PassGuardEdit under its type name in PassGuardManager.
 * The tests type "ab1" through that field and decrypt the reported cipherText with separate JCE
 * and BouncyCastle code, so a match shows that the keyboard used the given algorithm and key.
 * Other tests cover checkmatch, hide, clear and the error codes for bad show parameters.
 */
package cn.com.torlario.devicekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.yongpay.PayTestActivity;

import fox.core.cons.GlobalCode.PasswordKeyboard;
import fox.core.preference.ConfigPreference;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Keys;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDeviceTest {
    /**
     * Sixteen ASCII characters give 16 key bytes, the size AES-128 and SM4 take. The same value is
     * passed as the "encrypt" parameter and reused to decrypt.
     */
    private static final String KEY = "1234567890abcdef";
    /**
     * Each entry is {code, data}. String.valueOf records null data as "null".
     */
    private final List<String[]> calls = new ArrayList<>();
    private PayTestActivity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(PayTestActivity.class).setup().get();
    }

    private void call(String method, String action) {
        // The tests read calls as soon as this returns, so they expect each action's callbacks to
        // have run during the constructor.
        new KeyboardDevice(method, action, (code, msg, data) -> calls.add(new String[]{code, String.valueOf(data)}));
    }

    /** Shows the keyboard, types "ab1" and gives the last cipherText reported. */
    private String typeAb1(String show, String id) throws Exception {
        call("show", show);
        // The manager's map is keyed by the id each show registers, such as "md5" or "aes".
        PassGuardEdit edit = PassGuardManager.getInstance(activity).manager.get(id);
        Keys.type(edit, "ab1");
        String[] last = calls.get(calls.size() - 1);
        // A key report carries code "1".
        assertEquals("1", last[0]);
        return new JSONObject(last[1]).getString("cipherText");
    }

    @Test
    public void md5KeyboardReportsEachKeyAndHides() throws Exception {
        call("show", "{\"type\":\"md5\"}");
        PassGuardEdit edit = PassGuardManager.getInstance(activity).manager.get("md5");
        assertTrue(edit.isKeyBoardShowing());
        Keys.type(edit, "ab1");
        // There is one callback per keystroke, so three for "ab1", and the last one's data is
        // masked as "***".
        assertEquals(3, calls.size());
        JSONObject last = new JSONObject(calls.get(2)[1]);
        assertEquals("***", last.getString("data"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("ab1".getBytes());
        // The md5 type reports the upper-case hex MD5 digest of the plain text.
        assertEquals(Hex.toHexString(md5).toUpperCase(), last.getString("cipherText"));
        call("checkmatch", "md5");
        assertEquals("{\"data\":true}", calls.get(3)[1]);
        call("hide", "");
        assertFalse(edit.isKeyBoardShowing());
        assertEquals("0", calls.get(4)[0]);
        // Both hide's first report and the latest entry must carry code "0".
        assertEquals("0", calls.get(calls.size() - 1)[0]);
        call("clear", "md5");
        assertEquals("", edit.getText().toString());
        // After clear, the report has no cipherText and the stored MD5 is null.
        assertFalse(new JSONObject(calls.get(calls.size() - 1)[1]).has("cipherText"));
        assertEquals(null, edit.getMD5());
    }

    @Test
    public void cipherTypesGiveTheirCiphertexts() throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
        String aesText = typeAb1("{\"type\":\"aes\",\"encrypt\":\"" + KEY + "\"}", "aes");
        assertEquals("ab1", new String(aes.doFinal(Base64.getDecoder().decode(aesText))));

        byte[] sm4Bytes = Base64.getDecoder().decode(typeAb1("{\"type\":\"sm4\",\"encrypt\":\"" + KEY + "\"}", "sm4"));
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        sm4.init(false, new KeyParameter(KEY.getBytes()));
        // getOutputSize is only an upper bound, so n counts the bytes actually written and sets
        // the String's length.
        byte[] plain = new byte[sm4.getOutputSize(sm4Bytes.length)];
        int n = sm4.processBytes(sm4Bytes, 0, sm4Bytes.length, plain, 0);
        n += sm4.doFinal(plain, n);
        assertEquals("ab1", new String(plain, 0, n, StandardCharsets.UTF_8));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair rsaKeys = generator.generateKeyPair();
        // The rsa show parameters carry no key, so the keyboard is expected to read the Base64
        // X.509 public key stored here first.
        ConfigPreference.getInstance().putString("rsa_public_key", Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
        assertEquals("ab1", new String(rsa.doFinal(Base64.getDecoder().decode(typeAb1("{\"type\":\"rsa\"}", "rsa")))));

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        // new BigInteger(255, ...) lies in [0, 2^255 - 1], so d lands in [1, 2^255]: nonzero and
        // below the curve order.
        BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
        org.bouncycastle.math.ec.ECPoint q = curve.getG().multiply(d).normalize();
        // The public point's affine coordinates go in as sm2Px and sm2Py, and the SM2 result comes
        // back as hex rather than Base64.
        String sm2Text = typeAb1("{\"type\":\"sm2\",\"sm2Px\":\"" + q.getAffineXCoord() + "\",\"sm2Py\":\"" + q.getAffineYCoord() + "\"}", "sm2");
        SM2Engine sm2 = new SM2Engine();
        sm2.init(false, new ECPrivateKeyParameters(d, new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN())));
        byte[] sm2Bytes = Hex.decode(sm2Text);
        assertEquals("ab1", new String(sm2.processBlock(sm2Bytes, 0, sm2Bytes.length)));
    }

    @Test
    public void badParamsGiveTheirCodes() {
        // Out-of-range confusion and max values give ERR_PARAMS, while a missing cipher key or
        // half of an SM2 point counts as empty parameters.
        String[][] cases = {
                {"{\"type\":\"\"}", PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS},
                {"{\"type\":\"des\"}", PasswordKeyboard.PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE},
                {"{\"type\":\"md5\",\"confusion\":2}", PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS},
                {"{\"type\":\"md5\",\"max\":101}", PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS},
                {"{\"type\":\"aes\"}", PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS},
                {"{\"type\":\"sm2\",\"sm2Px\":\"01\"}", PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS},
                {"not json", PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS}};
        for (String[] c : cases) {
            calls.clear();
            call("show", c[0]);
            // The case text serves as the failure message. Because calls was cleared, index 0 is
            // this case's first report.
            assertEquals(c[0], Arrays.asList(c[1]), Arrays.asList(calls.get(0)[0]));
            // A rejected show must leave no keyboard open.
            assertFalse(PassGuardManager.getInstance(activity).hasKeyBoardShowing());
        }
    }
}

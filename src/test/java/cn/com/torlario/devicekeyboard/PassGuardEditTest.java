/*
 * Robolectric tests of PassGuardEdit, a password field with its own on-screen keyboard. Each test
 * builds its fields through edit(), which applies settings, initialises the keyboard, sets the
 * field as the activity's content and drains the main looper. Keys are pressed by their tags
 * through Keys. The tests check the field's text, masking, digests, ciphertexts, input limits, key
 * shuffling and saved state.
 */
package cn.com.torlario.devicekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.torlario.PassguardEncryptUtil;

import com.core.yongpay.PayTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Keys;

@RunWith(RobolectricTestRunner.class)
public class PassGuardEditTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own resumed activity.
     */
    private final PayTestActivity activity = Robolectric.buildActivity(PayTestActivity.class).setup().get();

    private PassGuardEdit edit(java.util.function.Consumer<PassGuardEdit> config) {
        PassGuardEdit edit = new PassGuardEdit(activity, null);
        config.accept(edit);
        // config runs before initPassGuardKeyBoard, so every setting a test passes is in place
        // when the keyboard is built.
        edit.initPassGuardKeyBoard();
        activity.setContentView(edit);
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private static String firstLetterRow(PassGuardEdit edit) {
        // Joins the tags of LetterGroup's first row in view order, for example "qwertyuiop" for
        // the unshuffled layout.
        LinearLayout row = (LinearLayout) ((LinearLayout) Keys.key(edit, "LetterGroup")).getChildAt(0);
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            tags.append(row.getChildAt(i).getTag());
        }
        return tags.toString();
    }

    @Test
    public void touchShowsTheKeyboardAndKeysType() throws Exception {
        PassGuardEdit edit = edit(e -> e.setEncrypt(false));
        assertFalse(edit.isKeyBoardShowing());
        // A down touch followed by an up touch on the field opens the keyboard.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(edit.isKeyBoardShowing());
        Keys.type(edit, "a");
        Keys.key(edit, "shift").performClick();
        Keys.type(edit, "Bc");
        Keys.key(edit, "shift").performClick();
        Keys.key(edit, "shift").performClick();
        Keys.type(edit, "DE");
        Keys.key(edit, "shift").performClick();
        Keys.type(edit, "f1");
        Keys.key(edit, "changespecial").performClick();
        // changespecial swaps the visible group, showing the symbols and hiding the letters.
        assertEquals(View.VISIBLE, Keys.key(edit, "SpecialGroup").getVisibility());
        assertEquals(View.GONE, Keys.key(edit, "LetterGroup").getVisibility());
        Keys.key(edit, "@").performClick();
        assertEquals("aBcDEf1@", edit.getText().toString());
        Keys.key(edit, "backspace").performClick();
        assertEquals("aBcDEf1", edit.getText().toString());
        // With setEncrypt(false) the field shows the typed text in the clear, and the MD5 tracks
        // each edit, backspace included.
        assertEquals(PassguardEncryptUtil.md5Encrypt("aBcDEf1"), edit.getMD5());

        View backspace = Keys.key(edit, "backspace");
        // A long press on backspace keeps deleting. The loop gives it up to 100 rounds of a 20 ms
        // sleep plus a looper drain, until four or fewer characters remain.
        backspace.performLongClick();
        for (int i = 0; i < 100 && edit.getText().length() > 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lifting the finger must stop the repeat: the length read after 250 ms must stay the same
        // after another 250 ms.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        int left = edit.getText().length();
        assertTrue(left <= 4);
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, edit.getText().length());

        Keys.key(edit, "done").performClick();
        assertFalse(edit.isKeyBoardShowing());
    }

    @Test
    public void pageScriptCallsRunOnTheUiThread() throws Exception {
        PassGuardEdit edit = edit(e -> e.setEncrypt(false));
        // StartPassGuardKeyBoard and clear are called from worker threads, and their effects
        // appear only after the main looper drains, so the field is expected to post them to the
        // UI thread.
        Thread start = new Thread(edit::StartPassGuardKeyBoard);
        start.start();
        start.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isKeyBoardShowing());
        Keys.type(edit, "ab");
        Thread clear = new Thread(edit::clear);
        clear.start();
        clear.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void textViewAndRevealFlagsTakeBooleans() throws Exception {
        PassGuardEdit shown = edit(e -> e.EditTextAlwaysShow(true));
        shown.StartPassGuardKeyBoard();
        Keys.type(shown, "ab");
        // EditTextAlwaysShow adds an EditText as the keyboard's first child, and it mirrors the
        // input masked: "**" for "ab".
        assertEquals("**", ((android.widget.EditText) Keys.keyboard(shown).getChildAt(0)).getText().toString());

        PassGuardEdit revealed = edit(e -> {});
        // IS_PASSWORD_NEED_SHOW is set on the private keyboard field by reflection. The last typed
        // character then shows plainly and turns to "*" within 600 ms.
        org.robolectric.util.ReflectionHelpers.<PassGuardKeyBoard>getField(revealed, "PassGuardKeyBoardImp")
                .setConfigValue(PassGuardKeyBoard.CONFIG_KEY.IS_PASSWORD_NEED_SHOW, true);
        revealed.StartPassGuardKeyBoard();
        Keys.type(revealed, "a");
        assertEquals("a", revealed.getText().toString());
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*", revealed.getText().toString());
    }

    @Test
    public void limitsRegexesAndReorder() {
        PassGuardEdit limited = edit(e -> {
            e.setMaxLength(3);
            e.setInputRegex("[a-z]");
            e.setMatchRegex("[a-z]+");
            e.setEccKey("01|02");
        });
        Keys.type(limited, "a1bcd");
        // The input regex drops "1" and the length limit drops "d", leaving "abc", shown masked.
        assertEquals("***", limited.getText().toString());
        assertTrue(limited.checkMatch());
        assertEquals("0", limited.getPassLevel());
        assertEquals(PassguardEncryptUtil.md5Encrypt("abc"), limited.getMD5());

        PassGuardEdit numbersOnly = edit(e -> e.setMatchRegex("\\d+"));
        Keys.type(numbersOnly, "a1");
        // This fails even though "a1" contains a digit, so the match regex has to cover the whole
        // text.
        assertFalse(numbersOnly.checkMatch());

        // KEY_CHAOS_PRESS_KEY starts in the standard order and shuffles after a key press, while
        // KEY_CHAOS_SWITCH_VIEW is already shuffled when shown.
        PassGuardEdit shuffled = edit(e -> e.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY));
        assertEquals("qwertyuiop", firstLetterRow(shuffled));
        Keys.type(shuffled, "q");
        assertNotEquals("qwertyuiop", firstLetterRow(shuffled));
        PassGuardEdit onSwitch = edit(e -> e.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW));
        assertNotEquals("qwertyuiop", firstLetterRow(onSwitch));
    }

    @Test
    public void ciphertextsAndTheStoreSurviveARestore() {
        String px = "09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020";
        String py = "CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13";
        java.util.function.Consumer<PassGuardEdit> keys = e -> {
            e.setCipherKey("1234567890abcdef");
            e.setPublicKey(fox.core.preference.ConfigPreference.getInstance().getString("rsa_public_key", ""));
            // The two hex strings are joined with "|" in the same X|Y form as "01|02" above.
            e.setEccKey(px + "|" + py);
        };
        PassGuardEdit edit = edit(keys);
        assertNull(edit.getAESCiphertext());
        Keys.type(edit, "ab1");
        assertEquals(PassguardEncryptUtil.Encrypt("ab1", "1234567890abcdef"), edit.getAESCiphertext());
        assertEquals(PassguardEncryptUtil.sm3Encrypt("ab1"), edit.getSM3Ciphertext());
        assertEquals(PassguardEncryptUtil.sm4Encrypt("ab1", "1234567890abcdef"), edit.getSM4Ciphertext());
        assertNotNull(edit.getRSAAESCiphertext());
        assertNotNull(edit.getSM2Ciphertext());

        // The saved state lets a new field built with the same keys report the same MD5, and
        // clear() then empties that MD5 again.
        Parcelable state = edit.onSaveInstanceState();
        PassGuardEdit restored = edit(keys);
        restored.onRestoreInstanceState(state);
        assertEquals(PassguardEncryptUtil.md5Encrypt("ab1"), restored.getMD5());
        restored.clear();
        assertNull(restored.getMD5());
    }
}

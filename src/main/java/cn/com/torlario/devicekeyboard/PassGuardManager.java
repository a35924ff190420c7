/*
 * Keeps one process-wide registry of PassGuardEdit keyboards keyed by string id and tied to a
 * single activity. getInstance binds the activity. newPassGuard creates the edit for an id, the
 * per-id setters configure it, initPassGuardKeyBoard and StartPassGuardKeyBoard bring it up, and
 * the getters read its text or ciphertexts. Every per-id call except hasPassGuard and checkMatch
 * looks the id up directly, so newPassGuard must have run for that id first; otherwise the map
 * yields null and the call throws NullPointerException.
 */
package cn.com.torlario.devicekeyboard;

import android.app.Activity;

import java.util.HashMap;

/** One PassGuardEdit per id, created on the activity the keyboards show over. */
public class PassGuardManager {
    private static PassGuardManager instance;
    public HashMap<String, PassGuardEdit> manager = new HashMap<>();
    private Activity activity;

    /**
     * The activity comparison is by reference. Passing the same activity again keeps every
     * existing edit, while any other activity, including null after a real one, stops all
     * keyboards and empties the map. Synchronized so that two first callers cannot create two
     * instances.
     */
    public static synchronized PassGuardManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PassGuardManager();
        }
        if (instance.activity != activity) {
            instance.StopPassGuardKeyBoardAll();
            instance.manager.clear();
            instance.activity = activity;
        }
        return instance;
    }

    /** A new edit replaces the old one of that id, so that its settings apply afresh. */
    public void newPassGuard(String id) {
        if (manager.containsKey(id)) {
            manager.get(id).StopPassGuardKeyBoard();
        }
        // The edit is built on the activity last bound by getInstance, so edits always belong to
        // the current activity.
        PassGuardEdit edit = new PassGuardEdit(activity, null);
        edit.m_strid = id;
        manager.put(id, edit);
    }

    public boolean hasPassGuard(String id) {
        return manager.containsKey(id);
    }

    public void EditTextAlwaysShow(String id, boolean show) {
        manager.get(id).EditTextAlwaysShow(show);
    }

    public void setWebViewSyn(String id, boolean webView) {
        manager.get(id).setWebViewSyn(webView);
    }

    public void setButtonPress(String id, boolean press) {
        manager.get(id).setButtonPress(press);
    }

    public void setMaxLength(String id, int maxLength) {
        manager.get(id).setMaxLength(maxLength);
    }

    public void useNumberPad(String id, boolean numberPad) {
        manager.get(id).useNumberPad(numberPad);
    }

    public void setReorder(String id, int reorder) {
        manager.get(id).setReorder(reorder);
    }

    public void setCipherKey(String id, String key) {
        manager.get(id).setCipherKey(key);
    }

    public void setPublicKey(String id, String key) {
        manager.get(id).setPublicKey(key);
    }

    public void setEccKey(String id, String key) {
        manager.get(id).setEccKey(key);
    }

    public void setInputRegex(String id, String regex) {
        manager.get(id).setInputRegex(regex);
    }

    public void initPassGuardKeyBoard(String id) {
        manager.get(id).initPassGuardKeyBoard();
    }

    public void StartPassGuardKeyBoard(String id) {
        manager.get(id).StartPassGuardKeyBoard();
    }

    /**
     * Returns true as soon as one edit reports its keyboard showing, and false for an empty map.
     */
    public boolean hasKeyBoardShowing() {
        for (PassGuardEdit edit : manager.values()) {
            if (edit.isKeyBoardShowing()) {
                return true;
            }
        }
        return false;
    }

    public void StopPassGuardKeyBoardAll() {
        for (PassGuardEdit edit : manager.values()) {
            edit.StopPassGuardKeyBoard();
        }
    }

    public boolean checkMatch(String id) {
        // Unlike the other per-id calls, this returns false for an unknown id instead of throwing.
        return hasPassGuard(id) && manager.get(id).checkMatch();
    }

    /** The text shown in the field, masked when the keyboard encrypts. */
    public String getText(String id) {
        return manager.get(id).getText().toString();
    }

    /** The AES ciphertext under the cipher key. */
    public String getOutput1(String id) {
        return manager.get(id).getAESCiphertext();
    }

    /** The MD5 of the input. */
    public String getOutput2(String id) {
        return manager.get(id).getMD5();
    }

    public String getRSAAESCiphertext(String id) {
        return manager.get(id).getRSAAESCiphertext();
    }

    public String getSM2Ciphertext(String id) {
        return manager.get(id).getSM2Ciphertext();
    }

    public String getSM4Ciphertext(String id) {
        return manager.get(id).getSM4Ciphertext();
    }
}

/*
 * Bridges a command name and JSON options to a password keyboard held by PassGuardManager,
 * reporting every outcome through the ICallback. The constructor dispatches at once: "show" picks
 * an open method by the "type" option, while "hide", "clear" and "checkmatch" act on existing
 * keyboards. Any other command does nothing and sends no callback. Each open method resets result,
 * sets type and checks its key material before basicInit configures and starts a keyboard keyed by
 * the "type" string. The text watcher and the hide action read the shared id, type and result
 * fields, so the latest show decides what later keystrokes report.
 */
package cn.com.torlario.devicekeyboard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.torlario.mobile.http.security.HttpSecurityUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.util.json.YuJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardDevice {

    PassGuardManager passGuardManager;
    ICallback callback;
    Type type;// 加密类型

    String id;
    JSONObject result = new JSONObject();

    public KeyboardDevice(String parseMethod, String action, ICallback returnCallback) {
        callback = returnCallback;

        passGuardManager = PassGuardManager.getInstance(Platform.getInstance().getTopRecordActivity());
        try {
            // Command names compare case-insensitively; for "show", action is a JSON object whose
            // "type" names the cipher, for example {"type":"md5"}.
            if ("show".equalsIgnoreCase(parseMethod)) {
                JSONObject jsonAction = YuJsonHelper.parser(action);
                String parseAction = YuJsonHelper.getString(jsonAction, "type", "");
                // A missing or empty type reports EMPTY_PARAMS and opens nothing.
                if (TextUtils.isEmpty(parseAction)) {
                    returnCallback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS), "");
                    return;
                }
                if ("md5".equalsIgnoreCase(parseAction)) {
                    openMD5Keyboard(jsonAction);
                } else if ("aes".equalsIgnoreCase(parseAction)) {
                    openAESKeyboard(jsonAction);
                } else if ("rsa".equalsIgnoreCase(parseAction)) {
                    openRSAKeyboard(jsonAction);
                } else if ("sm2".equalsIgnoreCase(parseAction)) {
                    openSM2Keyboard(jsonAction);
                } else if ("sm4".equalsIgnoreCase(parseAction)) {
                    openSM4Keyboard(jsonAction);
                } else {
                    // Any other type, such as "des", reports NOT_SUPPORT_ENCRYPT_TYPE.
                    returnCallback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE), "");
                    return;
                }
            } else if ("hide".equalsIgnoreCase(parseMethod)) {
                hideKeyboard();
            } else if ("clear".equalsIgnoreCase(parseMethod)) {
                // For clear and checkmatch the action is not parsed but used directly as the
                // keyboard id, which is the "type" string given to show, for example "aes".
                clearKeyboard(action);
            } else if ("checkmatch".equalsIgnoreCase(parseMethod)) {
                checkMatch(action);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from parsing or from an open method becomes an ERR_PARAMS callback.
            returnCallback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS), "");
        }
    }

    /**
     * MD5 needs no key. Every open method returns null and delivers its output only through the
     * callback.
     */
    public String openMD5Keyboard(JSONObject param) throws JSONException {
        result = new JSONObject();
        type = Type.MD5;
        basicInit(param, null, null, null);
        return null;
    }

    public String openAESKeyboard(JSONObject param) throws JSONException {
        result = new JSONObject();
        type = Type.AES;
        // The "encrypt" option supplies the cipher key; without it the keyboard is not created.
        String encrypt = YuJsonHelper.getString(param, "encrypt", "");
        if (TextUtils.isEmpty(encrypt)) {
            callback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS), "");
            return null;
        }
        basicInit(param, encrypt, null, null);

        return null;
    }

    public String openRSAKeyboard(JSONObject param) throws JSONException {
        result = new JSONObject();
        type = Type.RSA;
        // The public key comes from HttpSecurityUtils; if it is empty, basicInit skips
        // setPublicKey.
        basicInit(param, null, HttpSecurityUtils.getPublicRSAKey(), null);
        return null;
    }

    public String openSM2Keyboard(JSONObject param) throws JSONException {
        result = new JSONObject();
        type = Type.SM2;

        String sm2px = YuJsonHelper.getString(param, "sm2Px", "");
        String sm2py = YuJsonHelper.getString(param, "sm2Py", "");
        // The two coordinate strings are joined with a pipe, so sm2Px "ab" and sm2Py "cd" give
        // "ab|cd". The join is used only when both parts are present.
        String eccKey = sm2px + "|" + sm2py;

        if (!TextUtils.isEmpty(sm2px) && !TextUtils.isEmpty(sm2py)) {
            basicInit(param, null, null, eccKey);
        } else {
            callback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS), "");
            return null;
        }
        return null;
    }

    public String openSM4Keyboard(JSONObject param) throws JSONException {
        result = new JSONObject();
        type = Type.SM4;
        String encrypt = YuJsonHelper.getString(param, "encrypt", "");
        if (TextUtils.isEmpty(encrypt)) {
            callback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS), "");
            return null;
        }
        basicInit(param, encrypt, null, null);
        return null;
    }

    /**
     * Rejects bad layout options before anything is created, then configures a keyboard under id,
     * attaches textWatcher and starts it. The callers here pass at most one of the three keys.
     */
    public void basicInit(JSONObject param, String CKey, String RsaKey, String eccKEY) throws JSONException {
        id = param.optString("type");
        boolean isnum = YuJsonHelper.getBoolean(param, "number", false);
        // Defaults are confusion 1, max 100, presses true, number false and input empty.
        int reorder = YuJsonHelper.getInt(param, "confusion", 1);
        int maxlength = YuJsonHelper.getInt(param, "max", 100);
        boolean touchvalue = YuJsonHelper.getBoolean(param, "presses", true);
        String inputType = YuJsonHelper.getString(param,"input","");
        // confusion must be exactly 0 or 1; a value such as 2 reports ERR_PARAMS and leaves no
        // keyboard behind.
        if (reorder != 0 && reorder != 1) {
            callback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS), "");
            return;
        }
        // max is accepted from 0 to 100 inclusive, so 150 or -1 is rejected the same way.
        if (maxlength < 0 || maxlength > 100) {
            callback.run(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS, GlobalCode.PasswordKeyboard.getMsgByCode(GlobalCode.PasswordKeyboard.PASSWORDKEYBOARD_ERR_PARAMS), "");
            return;
        }
        passGuardManager.newPassGuard(id);
        passGuardManager.EditTextAlwaysShow(id, false);
        passGuardManager.setWebViewSyn(id, true);
        passGuardManager.setButtonPress(id, touchvalue);
        passGuardManager.setMaxLength(id, maxlength);
        passGuardManager.useNumberPad(id, isnum);
        passGuardManager.setReorder(id, reorder);

        if (!TextUtils.isEmpty(CKey)) {
            passGuardManager.setCipherKey(id, CKey);
        }
        if (!TextUtils.isEmpty(RsaKey)) {
            passGuardManager.setPublicKey(id, RsaKey);
        }
        if (!TextUtils.isEmpty(eccKEY)) {
            passGuardManager.setEccKey(id, eccKEY);
        }
        if (!TextUtils.isEmpty(inputType)){
            passGuardManager.setInputRegex(id, inputType);
        }

        passGuardManager.initPassGuardKeyBoard(id);
        //添加输入监听
        passGuardManager.manager.get(id).addTextChangedListener(textWatcher);

        passGuardManager.StartPassGuardKeyBoard(id);
        // When the keyboard hides, the final result object, with data and any cipherText, is sent
        // with code "0"; keystroke updates use code "1".
        passGuardManager.manager.get(id).setKeyBoardHideAction(new doAction() {
            @Override
            public void doActionFunction() {

                callback.run("0", "", result);

            }
        });

    }

    /**
     * Stops every showing keyboard, not only this id, and replies "0" with an empty payload even
     * when none was showing.
     */
    public void hideKeyboard() {
        if (passGuardManager.hasKeyBoardShowing()) {
            passGuardManager.StopPassGuardKeyBoardAll();
        }
        callback.run("0", "", "");
    }

    /**
     * @param id 加密类型
     */
    public void clearKeyboard(String id) {
        // Unknown ids are ignored, and no callback is sent.
        if (passGuardManager.hasPassGuard(id)) {
            passGuardManager.manager.get(id).clear();
        }
    }

    /**
     *
     * @param id 加密类型
     * 检验输入是否一致
     * {
     *     "data": true/false,
     * }
     */
    public void checkMatch(String id){
        JSONObject jsonObject = new JSONObject();
        try {
            // Replies "0" with a string such as {"data":true}. If building the JSON fails, only a
            // stack trace is printed and no callback is sent.
            jsonObject.put("data",passGuardManager.checkMatch(id));
            callback.run("0", "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the open method and read in onTextChanged to pick which ciphertext getter fills
     * cipherText.
     */
    enum Type {
        MD5,
        AES,
        RSA,
        SM2,
        SM4
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // On each change, data holds getText(id). cipherText is added while the input is non-empty
        // and removed once it is empty again, so an emptied field reports only data.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                result.put("data",passGuardManager.getText(id));
                if (passGuardManager.manager.get(id).getLength()!=0){
                    switch (type) {
                        case MD5:
                            // The MD5 output is upper-cased before it is reported.
                            result.put("cipherText",passGuardManager.getOutput2(id).toUpperCase());
                            break;
                        case AES:
                            result.put("cipherText",passGuardManager.getOutput1(id));
                            break;
                        case RSA:
                            result.put("cipherText",passGuardManager.getRSAAESCiphertext(id));
                            break;
                        case SM2:
                            result.put("cipherText",passGuardManager.getSM2Ciphertext(id));
                            break;
                        case SM4:
                            result.put("cipherText",passGuardManager.getSM4Ciphertext(id));
                            break;
                    }
                } else {
                    result.remove("cipherText");
                }
                callback.run("1", "", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

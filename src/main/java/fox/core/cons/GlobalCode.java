/*
 * Password keyboard error codes in the 7000 range, with their user messages in Chinese.
 */
package fox.core.cons;

public class GlobalCode {
    public static class PasswordKeyboard {
        public static final String PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS = "7001";
        public static final String PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE = "7002";
        public static final String PASSWORDKEYBOARD_ERR_PARAMS = "7003";

        public static String getMsgByCode(String code) {
            // An unknown code returns an empty string; a null code throws NullPointerException,
            // since a switch on a String calls hashCode.
            switch (code) {
                case PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS:
                    return "参数为空";
                case PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE:
                    return "不支持的加密类型";
                case PASSWORDKEYBOARD_ERR_PARAMS:
                    return "参数错误";
                default:
                    return "";
            }
        }
    }
}

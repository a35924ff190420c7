/*
 * Supplies the platform input-method window animation for the password keyboard.
 */
package cn.com.torlario.devicekeyboard;

public class PassGuardAnimation {
    /**
     * 密码键盘动画定义
     * @return 动画参数
     */
    public static Object getAnimParam() {
        return android.R.style.Animation_InputMethod;
    }
}

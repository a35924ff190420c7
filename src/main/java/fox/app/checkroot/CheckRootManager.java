package fox.app.checkroot;

import com.device.nativeui.util.DialogUtil;

import fox.core.Platform;

public class CheckRootManager {

    /** Warns the user on a rooted device; the app keeps running. */
    public static void checkDeviceRooted() {
        if (PrisonBreakChecker.isRoot()) {
            DialogUtil.getInstance().showAlert(Platform.getInstance().getTopRecordActivity(), "安全提示",
                    "检测到您的设备已root，继续使用存在安全风险！");
        }
    }
}

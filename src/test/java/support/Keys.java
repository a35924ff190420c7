package support;

import android.view.View;
import android.widget.LinearLayout;

import cn.com.torlario.devicekeyboard.PassGuardEdit;

import org.robolectric.util.ReflectionHelpers;

/** Presses the keys of a PassGuardEdit's keyboard, found by their tags. */
public class Keys {
    public static LinearLayout keyboard(PassGuardEdit edit) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "PassGuardKeyBoardImp"), "PassGuardView");
    }

    public static View key(PassGuardEdit edit, String tag) {
        return keyboard(edit).findViewWithTag(tag);
    }

    /** Each character is a key tag; digits switch to the number panel and back. */
    public static void type(PassGuardEdit edit, String text) {
        for (char c : text.toCharArray()) {
            boolean digit = Character.isDigit(c);
            if (digit && key(edit, "changenumber") != null) {
                key(edit, "changenumber").performClick();
            }
            key(edit, String.valueOf(c)).performClick();
            if (digit && key(edit, "changeletter") != null) {
                key(edit, "changeletter").performClick();
            }
        }
    }
}

/*
 * A plain TextView that shows one key label in black on white, sized to the given pixel box.
 */
package cn.com.torlario.devicekeyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** The enlarged key shown above a pressed key. */
public class TipView extends TextView {
    public TipView(Context context, String key, int width, int height) {
        super(context);
        setText(key);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
        // Text size is half the height in pixels, so a tip 120 px tall draws 60 px text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2f);
        setWidth(width);
        setHeight(height);
    }
}

/*
 * Collects status bar, navigation bar, keyboard and layout settings for one activity and applies
 * them to its window when init() is called. with() gives out one helper per activity from a weakly
 * keyed map, so repeated calls for the same activity share settings, and destroy() drops that
 * entry. The setters only store values. Nothing reaches the window until init() runs, and a later
 * init() applies the values current at that time.
 */
package tech.belnevex.core.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/** Collects an activity's status and navigation bar settings and applies them in init(). */
public class StatusBarHelper {
    /**
     * Weak keys let an entry go once its activity is garbage collected, even if destroy() is never
     * called.
     */
    private static final Map<Activity, StatusBarHelper> helpers = new WeakHashMap<>();
    private final Activity activity;
    private boolean navigationBarEnable;
    private String navigationBarColor;
    /**
     * Stays 0 unless it is set, which makes the navigation bar colour fully transparent.
     */
    private float navigationBarAlpha;
    private boolean keyboardEnable;
    private boolean transparent;
    private boolean fitsSystemWindows;
    /**
     * Color.parseColor in init() throws IllegalArgumentException on text it can't parse.
     */
    private String statusBarColor = "#ffffff";
    private boolean darkFont;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized StatusBarHelper with(Activity activity) {
        StatusBarHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new StatusBarHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    public void navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
    }

    public void navigationBarColor(String color) {
        navigationBarColor = color;
    }

    public void navigationBarAlpha(float alpha) {
        navigationBarAlpha = alpha;
    }

    public void keyboardEnable(boolean enable) {
        keyboardEnable = enable;
    }

    public void transparentStatusBar() {
        transparent = true;
    }

    public void fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
    }

    public void statusBarColor(String color) {
        statusBarColor = color;
        // A later transparentStatusBar() call sets transparent again, so whichever of the two runs
        // last decides.
        transparent = false;
    }

    /** The system bar's text is light or dark only: statusBarDarkFont decides, not this colour. */
    public void statusBarFontColor(String color) {
    }

    /** Dark icons and text on the status bar; the alpha is not used by this helper. */
    public void statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
    }

    public void init() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : Color.parseColor(statusBarColor));
        // The whole flag set is replaced, so without transparency any layout flags set earlier are
        // cleared. With transparency, content lays out under the status bar.
        int flags = transparent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (navigationBarEnable && !TextUtils.isEmpty(navigationBarColor)) {
            int color = Color.parseColor(navigationBarColor);
            // The colour's own alpha is dropped and replaced. For example, an alpha of 0.5 gives
            // Math.round(127.5) = 128.
            window.setNavigationBarColor(Color.argb(Math.round(navigationBarAlpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
        // When this is false, the window's existing soft input mode stays as it is.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        content.setFitsSystemWindows(fitsSystemWindows);
    }

    public void destroy() {
        // This locks the same class monitor that the static synchronized with() holds, so a
        // removal can't interleave with a lookup.
        synchronized (StatusBarHelper.class) {
            helpers.remove(activity);
        }
    }
}

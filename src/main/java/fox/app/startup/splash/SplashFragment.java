/*
 * Builds a plain label view with the app name. On a background thread it walks the www asset tree
 * and copies any missing files. It then posts the finish listener on the main thread no earlier
 * than SPLASH_MILLIS after the view was created. Files already present are kept, so pages unpacked
 * later by an upgrade are not overwritten.
 */
package fox.app.startup.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansatec.Utils;

import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;

import java.io.File;

/**
 * The start screen. While it shows, the bundled web pages (assets/www) are copied to the storage
 * root if they are not there yet; then the finish listener runs.
 */
public class SplashFragment extends Fragment {
    public static final long SPLASH_MILLIS = 1500;
    private FragmentFinishListener listener;

    public interface FragmentFinishListener {
        void onFinish();
    }

    public void setFragmentFinishListener(FragmentFinishListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(Color.rgb(25, 118, 210));
        view.setTextColor(Color.WHITE);
        view.setTextSize(28);
        view.setGravity(Gravity.CENTER);
        view.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
        Context context = getActivity().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        new Thread(() -> {
            copyIfAbsent(context, "www");
            // If the copy took 400 ms, left is 1100 and the listener runs 1100 ms later; if it
            // took 2000 ms, left is -500 and Math.max makes the delay 0.
            long left = SPLASH_MILLIS - (System.currentTimeMillis() - start);
            main.postDelayed(() -> {
                // The listener is read when the post runs, so a listener set after onCreateView
                // but before that moment is still called.
                if (listener != null) {
                    listener.onFinish();
                }
            }, Math.max(0, left));
        }, "splash").start();
        return view;
    }

    private static void copyIfAbsent(Context context, String path) {
        try {
            // The walk is recursive. A non-empty list marks a folder to descend into, and anything
            // else is treated as a single file.
            String[] children = context.getAssets().list(path);
            if (children != null && children.length > 0) {
                for (String child : children) {
                    copyIfAbsent(context, path + "/" + child);
                }
                return;
            }
            File target = new File(FileOperate.convert2AbsFullPath(path));
            // An existing target is left alone, so a file placed there by an earlier copy or
            // upgrade is kept.
            if (target.exists()) {
                return;
            }
            target.getParentFile().mkdirs();
            Utils.assetsDataToDest(context, path, target.getAbsolutePath());
        } catch (Exception e) {
            // A failure skips only this path, and the walk goes on with the remaining siblings.
            LogHelper.info(SplashFragment.class, "copy of " + path + " failed: " + e);
        }
    }
}

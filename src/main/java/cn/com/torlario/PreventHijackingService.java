/*
 * Watches, once a second, which activity is on top of the running task list, and shows a toast
 * with this app's label when another package comes to the front. onStartCommand posts the polling
 * Runnable on the Handler the first time only. The Runnable then reposts itself every 1000 ms
 * until onDestroy or stopService removes it. The count field makes the toast fire once per
 * departure: it goes to 1 after the toast and back to 0 when this package is on top again.
 */
package cn.com.torlario;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.HashMap;

public class PreventHijackingService extends Service {
    public int count = 0;
    private boolean hasStart = false;
    HashMap<String, Class<?>> mSadStories = new HashMap<String, Class<?>>();
    Handler mHandler = new Handler();
    Runnable mTask = new Runnable() {

        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is requested, and its top activity decides whether the app
            // is in front.
            ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
            // With count at 0, the first poll that sees another package shows the toast; later
            // polls see count 1 and stay quiet.
            if (!topActivity.getPackageName().equals(getPackageName()) && count <= 0) {
                count++;
                showTextToast(mAppLabel + "已进入后台运行");

            }

            if (topActivity.getPackageName().equals(getPackageName())) {//回到app
                count = 0;
            }
            // Reposting at the end keeps the loop going, so removing this callback from the
            // Handler is what stops it.
            mHandler.postDelayed(mTask, 1000);
        }
    };

    private String mAppLabel;  //应用程序名

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onCreate() {
        // The label is cached here because every toast the Runnable shows is built from it.
        mAppLabel = getApplicationName();
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTask);
        mTask = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hasStart keeps repeated start commands from posting a second copy of the loop, which
        // would double the polling rate.
        if (!hasStart) {
            hasStart = true;
            mHandler.postDelayed(mTask, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        mHandler.removeCallbacks(mTask);
        mTask = null;
        hasStart = false;
        return super.stopService(name);

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Toast toast = null;

    /**
     * One Toast is kept and its text replaced, so quick repeats update a single message instead of
     * queuing several.
     */
    private void showTextToast(final String str) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
}

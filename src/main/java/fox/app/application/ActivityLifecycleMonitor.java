/*
 * Tracks whether the app is in the foreground by counting started activities, and reports
 * lifecycle events for analytics. When the count goes from 0 to 1 outside a configuration change,
 * it records the start time, queues a "before-switch" event and posts FOREG_ROUND to the JS layer.
 * When the count drops back to 0 outside a configuration change, it queues an "after-switch" event
 * with the time spent in the foreground and posts BACK_GROUND. The first activity start in the
 * process also queues an "app-startup" event with device details. Each event is built as JSON on
 * the calling thread, then completed with the appId and sent to EventTrack from a YuExecutors
 * task.
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.device.nativeui.util.DialogUtil;
import com.google.gson.JsonObject;
import com.obnozo.trace.EventTrack;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.TelephonyUtil;

import java.util.TimeZone;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "sample-ActivityLifecycleMonitor";
    private boolean isAppForeground = false;
    private boolean isAppStartUp = false;
    /**
     * Number of activities that are started but not yet stopped; the 0↔1 edges mark foreground and
     * background.
     */
    private int activityReferences = 0;
    /**
     * Updated only in onActivityStopped. During a rotation the stopping activity sets it to true,
     * so its stop (count 1→0) and the new instance's start (0→1) both skip the foreground and
     * background reports.
     */
    private boolean isActivityChangingConfigurations = false;
    /**
     * Wall-clock millis of the last foreground switch, read to compute useTime and sent as
     * startTime in the background event.
     */
    private long startTime;

    public ActivityLifecycleMonitor() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogHelper.info(TAG, "---onActivityCreated()---activity=" + activity.getClass().getName());
        Platform.getInstance().registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.info(TAG, "---onActivityStarted()---activity=" + activity.getClass().getName());
        // The pre-increment comes first, so the count is updated even when the flag suppresses the
        // report.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            //app由后台切至前台
            isAppForeground = true;
            startTime = System.currentTimeMillis();

            //埋点：进入前台
            eventTraceAppForeground();

            // 推送广播给JS层
            YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (eventObject, callback) -> callback.run("0","OK",""));
        }

        // Set once per monitor instance, so the startup event is sent only on the first activity
        // start, after any foreground report.
        if(!isAppStartUp){
            isAppStartUp = true;
            //app启动
            eventTraceAppStartUp();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.info(TAG, "---onActivityResumed()---activity=" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.info(TAG, "---onActivityPaused()---activity=" + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.info(TAG, "---onActivityStopped()---activity=" + activity.getClass().getName());
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // Example: a start at 1,000,000 ms and a final stop at 1,045,000 ms give taskTime 45,000,
        // which is sent as useTime "45000".
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            //app由前台至于后台
            isAppForeground = false;
            long taskTime = System.currentTimeMillis() - startTime;

            //埋点：进入后台
            eventTraceAppBackground(taskTime);


            // 推送广播给JS层
            YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND, (eventObject, callback) -> callback.run("0","OK",""));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogHelper.info(TAG, "---onActivitySaveInstanceState()---activity=" + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.info(TAG, "---onActivityDestroyed()---activity=" + activity.getClass().getName());
        // Removes the destroyed activity from Platform's registry and clears DialogUtil's state.
        Platform.getInstance().unRegisterActivity(activity);
        Platform.getInstance().getTopRecordActivity();
        DialogUtil.getInstance().clear();
    }

    /**
     * 上报app启动
     */
    private void eventTraceAppStartUp(){
        // Fields that need only the context are filled on the calling thread. appId, the root flag
        // and the network type are added later in the executor task.
        Context mContext = Platform.getInstance().getApplicationContext();
        JsonObject event = new JsonObject();
        event.addProperty("eventId","app-startup");
        JsonObject properties = new JsonObject();
        event.add("properties",properties);

        properties.addProperty("ostype", "Android");
        // The same DeviceIdGenerator value is sent as both deviceId and imei.
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(mContext));
        properties.addProperty("version", String.valueOf(AppUtils.getVersionName(mContext)));
        properties.addProperty("time", System.currentTimeMillis());
        properties.addProperty("brand", Build.BRAND);
        properties.addProperty("imei", DeviceIdGenerator.readDeviceId(mContext));
        properties.addProperty("resolution", DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight());
        properties.addProperty("osversion", Build.VERSION.RELEASE);
        properties.addProperty("iccId", TelephonyUtil.getIccId());
        properties.addProperty("country", mContext.getResources().getConfiguration().locale.getCountry());
        properties.addProperty("phoneNo", TelephonyUtil.getNumber());
        properties.addProperty("devicemodel", Build.MODEL);
        // Short time zone name, using the daylight-time variant (first argument true).
        properties.addProperty("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
        properties.addProperty("carrier", TelephonyUtil.getOperator(mContext));
        // longitude and latitude are always sent as empty strings.
        properties.addProperty("longitude", "");
        properties.addProperty("latitude", "");
        properties.addProperty("imsi", TelephonyUtil.getIMSI());

        // The task polls ConfigPreference once per second and blocks its executor thread until
        // appId_ebank is non-empty; interruptions are ignored and polling continues. Only then is
        // the event completed and tracked.
        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);

            properties.addProperty("isRoot",PrisonBreakChecker.isRoot() ? "1":"0");
            // The network type code from DeviceInfo is mapped to a name through Constants.NetType.
            properties.addProperty("accesstype", Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(mContext)));

            // The second argument is true here and in the foreground and background reports.
            EventTrack.track(event.toString(),true);
        },"eventTraceAppStartUp");
    }

    /**
     * 上报app退出
     */
    private void eventTraceAppExit(){
        Context mContext = Platform.getInstance().getApplicationContext();
        JsonObject event = new JsonObject();
        event.addProperty("eventId","app-exit");
        JsonObject properties = new JsonObject();
        event.add("properties",properties);

        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(mContext));
        properties.addProperty("version", String.valueOf(AppUtils.getVersionName(mContext)));
        properties.addProperty("time", System.currentTimeMillis());

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);

            EventTrack.track(event.toString(),false);
        },"eventTraceAppExit");
    }

    /**
     * 上报app从后台切至前台
     */
    private void eventTraceAppForeground(){
        Context mContext = Platform.getInstance().getApplicationContext();
        JsonObject event = new JsonObject();
        // Sent when the app comes to the foreground; it carries only the common fields plus appId.
        event.addProperty("eventId","before-switch");
        JsonObject properties = new JsonObject();
        event.add("properties",properties);

        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(mContext));
        properties.addProperty("version", String.valueOf(AppUtils.getVersionName(mContext)));
        properties.addProperty("time", System.currentTimeMillis());

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);

            EventTrack.track(event.toString(),true);
        },"eventTraceAppForeground");
    }

    /**
     * 上报app从前台切至后台
     */
    private void eventTraceAppBackground(long taskTime) {
        Context mContext = Platform.getInstance().getApplicationContext();
        JsonObject event = new JsonObject();
        event.addProperty("eventId","after-switch");
        JsonObject properties = new JsonObject();
        event.add("properties",properties);

        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(mContext));
        properties.addProperty("version", String.valueOf(AppUtils.getVersionName(mContext)));
        properties.addProperty("time", System.currentTimeMillis());
        // useTime and startTime are sent as strings, unlike time, which is added as a number.
        properties.addProperty("useTime",String.valueOf(taskTime));
        properties.addProperty("startTime",String.valueOf(startTime));

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);
            
            EventTrack.track(event.toString(),true);
        },"eventTraceAppBackground");

    }
}

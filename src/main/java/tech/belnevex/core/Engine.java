/*
 * Bootstraps an Android client runtime around a ServiceWorker. In the app's main process,
 * initEnvironment sets up logging, routes, event handling and an Environ of app and device values.
 * It then builds the worker on a pooled background thread and keeps pulling its events for
 * EventManager to handle. The volatile static worker is the shared hand-off point: startup and
 * launchStage poll it every 500 ms until that thread sets it. The session, token, refresh, URL and
 * resourceApi calls read it and return a fallback while it is null. The proxyGet calls need
 * initEnvironment to have created the worker first.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.crash.CrashCallback;
import tech.belnevex.core.crash.CrashHandler;
import tech.belnevex.core.event.EventManager;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.utils.AppBootstrap;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.WeexInitializer;
import tech.belnevex.core.weexsupport.util.DeviceInfo2;
import tech.belnevex.core.weexsupport.util.RenderConfig;

import worker.ApiResponse;
import worker.Environ;
import worker.Event;
import worker.ServiceWorker;
import worker.Worker;

public final class Engine {

    private Engine() {
    }

    /**
     * Application context, assigned on every initEnvironment call whatever the process; later used
     * to read version info, screen configuration and device identifiers.
     */
    private static Context context;
    private static boolean openLog = false;
    /**
     * Volatile because it is written on the AsyncTask thread and polled from the threads started
     * by startup and launchStage; without it those loops need not see the assignment.
     */
    private static volatile ServiceWorker worker;
    /**
     * Filled in initEnvironment before the background thread starts, then given DeviceID, IDFA and
     * UniqueID in initWorkerEnv once the worker exists.
     */
    private static Environ env;
    /**
     * One tracker instance registered with the Application; it gets the worker from initWorkerEnv.
     */
    private static final ActivityLifecycleTracker mCallbacks = new ActivityLifecycleTracker(null);

    /**
     * True when initEnvironment received a nonzero grayType; initGrayListener acts only while this
     * is true.
     */
    private static boolean mIsGrayCustom = false;

    /**
     * Initiation callback
     */
    public interface InitEnvCallback {
        /**
         * Invoked synchronously on the caller's thread after the routes are mapped, so the Environ
         * is not yet filled and the worker does not yet exist.
         */
        void doInitFinish();
    }

    /**
     * Resolves through the overload chain to logging on, crash handler on, native rendering off,
     * empty proxy and grayType 0.
     */
    public static void initEnvironment(Application application) {
        initEnvironment(application, true, null);
    }

    public static void initEnvironment(Application application, InitEnvCallback initEnvCallback) {
        initEnvironment(application, true, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, "", initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, String httpProxy, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, true, httpProxy, 0, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCrashHandler, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, enableCrashHandler, "", 0, initEnvCallback);
    }

    /**
     * enableNativeRender also decides native port access on Lollipop and later.
     */
    public static void initEnvironment(Application application, boolean openLog, boolean enableCrashHandler, boolean enableNativeRender, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, enableCrashHandler, enableNativeRender, "", 0, initEnvCallback);
    }

    /**
     * A nonzero grayType defers EventManager setup until initGrayListener supplies a listener.
     */
    public static void initEnvironment(Application application, boolean openLog, int grayType, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, true, "", grayType, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCrashHandler, String httpProxy, int grayType, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, enableCrashHandler, false, httpProxy, grayType, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCrashHandler, boolean enableNativeRender, String httpProxy, int grayType, InitEnvCallback initEnvCallback) {
        System.out.println("Engine::getPackageName:" + application.getPackageName());
        String clientProcessName = AppInfo.getProcessName(application, Process.myPid());
        System.out.println("Engine::clientProcessName:" + clientProcessName);
        RenderConfig.nativeRenderEnabled = enableNativeRender;
        // Below API 21, port access is switched on whatever enableNativeRender says; from API 21
        // it follows the flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RenderConfig.nativePortAccessEnabled = true;
        } else {
            RenderConfig.nativePortAccessEnabled = enableNativeRender;
        }

        // Set before the process check, so secondary processes also get context and openLog but no
        // routes, Environ or worker.
        Engine.context = application.getApplicationContext();
        Engine.openLog = openLog;

        // Only the process whose name equals the package name runs the rest; in any other process
        // the worker is never created, so startup and launchStage would keep polling there.
        if (application.getPackageName().equals(clientProcessName)) {
            MADPLogger.setIsDebug(openLog);
            getSDKBuildVersion(application);
            Router.sharedRouter().setContext(application.getApplicationContext());
            application.registerActivityLifecycleCallbacks(mCallbacks);

            EventManager.getInstance().init();
            // With grayType 0, EventManager is set up now without a listener; any other value only
            // records the flag.
            if (grayType == 0) {
                mIsGrayCustom = false;
                EventManager.getInstance().setup(false, null);
            } else {
                mIsGrayCustom = true;
            }

            // weex module and routes
            WeexInitializer.getInstance(application).init();
            Router.sharedRouter().map("weex", WeexActivity.class);
            Router.sharedRouter().map("translucent", TranslucentActivity.class);
            Router.sharedRouter().map("heightScale", TranslucentWithHeightActivity.class);
            Router.sharedRouter().map("web", WebActivity.class);

            if (initEnvCallback != null) {
                initEnvCallback.doInitFinish();
            }

            String dataDir = application.getApplicationContext().getFilesDir().toString();
            String cacheDir = application.getApplicationContext().getCacheDir().toString();
            // TmpDir and CacheDir both point at getCacheDir.
            String tmpDir = application.getApplicationContext().getCacheDir().toString();

            Engine.env = Worker.newEnviron();
            Engine.env.setEnv("DataDir", dataDir);
            Engine.env.setEnv("CacheDir", cacheDir);
            Engine.env.setEnv("TmpDir", tmpDir);
            Engine.env.setEnv("versionName", AppInfo.getVersionName(Engine.context));
            Engine.env.setEnv("versionCode", AppInfo.getVersionCode(Engine.context));
            Engine.env.setEnv("OSType", "android");
            Engine.env.setEnv("Brand", Build.BRAND);
            Engine.env.setEnv("OSVersion", Build.VERSION.RELEASE);
            Engine.env.setEnv("OSVersionCode", Build.VERSION.SDK);
            Engine.env.setEnv("DeviceModel", Build.MODEL);

            // The mask leaves only the screen size class; LARGE (3) and XLARGE (4) count as a pad,
            // while NORMAL (2) or SMALL (1) give "Android Phone".
            int deviceType = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (deviceType >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Engine.env.setEnv("DeviceType", "Android PAD");
            } else {
                Engine.env.setEnv("DeviceType", "Android Phone");
            }
            Engine.env.setEnv("IMEI1", DeviceInfo2.getImei(Engine.context));
            Engine.env.setEnv("MAC1", DeviceInfo2.getMac(Engine.context));
            Engine.env.setEnv("OperatorNumber", DeviceInfo2.getOperatorNumber(Engine.context));
            Engine.env.setEnv("OpenLog", openLog ? "true" : "false");
            Engine.env.setEnv("ApplicationID", application.getApplicationContext().getPackageName());
            Engine.env.setEnv("PackageName", application.getApplicationContext().getPackageName());
            // A null proxy is stored as an empty string.
            Engine.env.setEnv("httpProxy", (httpProxy == null) ? "" : httpProxy);
            // Passed on as text, so the worker receives "true" or "false" rather than a boolean.
            Engine.env.setEnv("usePortService", RenderConfig.nativePortAccessEnabled ? "true" : "false");

            // The crash handler is installed before the worker thread starts, so exceptions on
            // that thread reach it.
            if (enableCrashHandler) {
                initCockroach(application);
            }
            AppBootstrap.init(application);

            // Runs on THREAD_POOL_EXECUTOR instead of the default serial executor because the
            // event loop below never returns and would hold up other AsyncTasks queued on the
            // serial one.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MADPLogger.d("Engine::AsyncTask::doInBackground::params = [" + params + "]");
                    // Must run before the loop, which dereferences worker on its first pass.
                    initWorkerEnv(Engine.env, application, openLog);

                    // blocks this background thread, handling worker events
                    loopeWorkerEvent(application);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Ignored unless initEnvironment already ran with a nonzero grayType; called earlier, the flag
     * is still false and nothing happens.
     */
    public static void initGrayListener(GrayUIListener listener) {
        if (mIsGrayCustom) {
            EventManager.getInstance().setup(true, listener);
        }
    }

    /**
     * Reads build.number from the raw madpversion resource and prints it; a missing key or a load
     * failure is only logged, never thrown.
     */
    private static void getSDKBuildVersion(Context context) {
        Properties properties = new Properties();
        try {
            properties.load(context.getResources().openRawResource(R.raw.madpversion));
            if (properties.containsKey("build.number")) {
                System.out.println("SDK Build Number: " + properties.getProperty("build.number"));
            } else {
                MADPLogger.d("Engine::BuildVersion::无版本标识(版本号自359开始添加)");
            }
        } catch (Exception ex) {
            MADPLogger.d("Engine::BuildVersion::异常(版本号自359开始添加)::ex:" + ex.getMessage());
        }
    }

    /**
     * Each pass takes one event, increments EventManager's counter, logs the command fields and
     * dispatches the event with the worker and the Environ. The condition is checked after each
     * event; worker is only ever assigned a new instance here, so the loop keeps this thread for
     * the life of the process.
     */
    private static void loopeWorkerEvent(Application application) {
        do {
            Event event = worker.eventGet();
            EventManager.getInstance().setEventCount(EventManager.getInstance().getEventCount() + 1);
            MADPLogger.i("New Event: ", event.getCommand());
            MADPLogger.i("Command Module: ", event.getModule());
            MADPLogger.i("Command Name: ", event.getName());
            MADPLogger.i("Command Path: ", event.getPath());
            MADPLogger.i("Command Tag: ", event.getTag());
            EventManager.getInstance().handleEvent(application, worker, event, env);
        } while (null != worker);
    }

    /**
     * Creates the worker, hands it to the lifecycle tracker, then settles a device id and stores
     * it in the Environ.
     */
    private static void initWorkerEnv(Environ env, Application application, boolean openLog) {
        worker = Worker.newServiceWorker(env);
        mCallbacks.setServiceWorker(worker);

        // generate device id
        String deviceID = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is rejected when null, shorter than 15 characters, or equal to the listed
        // constant; the fallback is the id kept in the worker's secure storage under "__DeviceID".
        if (null == deviceID || deviceID.equals("9774d56d682e549c") || deviceID.length() < 15) {
            deviceID = worker.secureGetString("__DeviceID");
            if (null == deviceID || deviceID.length() < 15) {
                SecureRandom random = new SecureRandom();
                // A random value in [0, 2^64) in hex without leading zeros, so 16 digits or fewer;
                // for example any value below 2^60 gives 15 digits. A stored id under 15 digits
                // fails the check above on a later start and is replaced.
                deviceID = new BigInteger(64, random).toString(16);
                worker.secureSetString("__DeviceID", deviceID);
            }
        }
        // The same id is published under three keys.
        env.setEnv("DeviceID", deviceID);
        env.setEnv("IDFA", deviceID);
        env.setEnv("UniqueID", deviceID);
    }


    /**
     * Does its work on a new thread, polling every 500 ms until initWorkerEnv has created the
     * worker, then starts it and reads the central "app_info" JSON.
     */
    public static void startup() {
        new Thread(new Runnable() {
            public void run() {
                while (worker == null) {
                    try {
                        MADPLogger.d("Engine::startup::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::startup::error:" + e.getMessage());
                    }
                }

                //初始化ServiceWorker
                worker.startup();
                //获取中心应用info
                String appInfo = worker.getCentralString("app_info");
                // If app_info is missing, empty or not JSON, tracking is still started with empty
                // values.
                if (!TextUtils.isEmpty(appInfo)) {
                    // The log masks app_secretkey so the secret is not printed.
                    MADPLogger.d("central appInfo =  " + masked(appInfo, "app_secretkey"));
                    try {
                        JSONObject jsonObject = new JSONObject(appInfo);
                        String clientId = jsonObject.optString("client_id");
                        String appId = jsonObject.optString("app_id");
                        String url = jsonObject.optString("behavior_url");
                        String appSecret = jsonObject.optString("app_secretkey");
                        // behavior_url from app_info is what is passed as the host.
                        startBurialPointWithHost(url, clientId, appId, appSecret);
                        MADPLogger.d("url = " + url + " appid = " + appId + " clientId = " + clientId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startBurialPointWithHost("", "", "", "");
                    }
                } else {
                    MADPLogger.e("central appInfo is null");
                    startBurialPointWithHost("", "", "", "");
                }
            }
        }).start();
    }


    public static void initCQBConfig(Application application, String appKey, String clientId) {
    }


    public static void startBurialPointWithHost(String host, String clientId, String appid, String appSecret) {
    }

    private static String contlyServer;

    /**
     * Only records the host and logs it.
     */
    public static void startBurialPointWithHost(String host) {
        contlyServer = host;
        MADPLogger.d("Magician--[Engine:startBurialPointWithHost]--host: = " + host);
    }

    /**
     * Captures the current default handler before CrashHandler.install so the black-screen case
     * can still reach it afterwards.
     */
    private static void initCockroach(Application application) {
        MADPLogger.d("Engine::initCockroach");
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.install(application.getApplicationContext(),
                new CrashCallback() {
                    @Override
                    protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                        MADPLogger.e("Engine::onUncaughtExceptionHappened");
                        throwable.printStackTrace();
                    }

                    @Override
                    protected void onBandageExceptionHappened(Throwable throwable) {
                        MADPLogger.e("Engine::onBandageExceptionHappened");
                        throwable.printStackTrace();

                    }

                    @Override
                    protected void onEnterSafeMode() {

                    }

                    @Override
                    protected void onMayBeBlackScreen(Throwable e) {
                        MADPLogger.d("Engine::onMayBeBlackScreen");
                        // Hands a synthetic "black screen" RuntimeException, attributed to the
                        // main thread, to the handler that was default before install.
                        Thread thread = Looper.getMainLooper().getThread();
                        sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
                    }
                }
        );
    }

    public static String proxyGetAddress() {
        return worker.proxyGetAddress();
    }

    public static String proxyGetHost() {
        return worker.proxyGetHost();
    }

    public static int proxyGetPort() {
        // The worker reports the port as a long; it is narrowed to int.
        return (int) worker.proxyGetPort();
    }

    /**
     * Returns null until the worker exists; the setters below drop writes until then.
     */
    public String secureGetString(String key) {
        if (worker != null) {
            return worker.secureGetString(key);
        } else {
            return null;
        }
    }

    public void secureSetString(String key, String value) {
        if (worker != null) {
            worker.secureSetString(key, value);
        }
    }

    public String sessionGetString(String key) {
        if (worker != null) {
            return worker.sessionGetString(key);
        } else {
            return null;
        }
    }

    public void sessionSetString(String key, String value) {
        if (worker != null) {
            worker.sessionSetString(key, value);
        }
    }

    /**
     * Returns an empty string when there is no worker.
     */
    public static String getAuthToken() {
        String authToken = "";
        if (worker != null) {
            authToken = worker.getAuthToken();
        }
        // The token itself appears in the log only when it is empty; otherwise "***" is logged.
        MADPLogger.d("Engine::authToken=" + (TextUtils.isEmpty(authToken) ? authToken : "***"));
        return authToken;
    }

    /**
     * Maps moduleName to an Activity class in the shared Router, as initEnvironment does for weex,
     * translucent, heightScale and web.
     */
    public static void registerModule(String moduleName, Class<? extends Activity> clazz) {
        Router.sharedRouter().map(moduleName, clazz);
    }

    public static void registerModule(String moduleName, Router.RouterCallback callback) {
        Router.sharedRouter().map(moduleName, callback);
    }

    private static Bundle mBundle = null;

    public static void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Returns whatever setBundle last stored, or null.
     */
    public static Bundle getBundle() {
        if (mBundle != null) {
            return mBundle;
        }

        return null;
    }

    /**
     * Returns 1 when there is no worker; otherwise the worker's result.
     */
    public static long refreshCentral() {
        if (worker != null) {
            return worker.refreshCentral();
        }
        return 1;
    }

    /**
     * A null repo is sent as an empty string.
     */
    public static long refreshRepo(String repo) {
        if (worker != null) {
            return worker.refreshRepo(repo == null ? "" : repo);
        }

        return 1;
    }

    /**
     * Like startup, waits on its own thread for the worker before launching the stage.
     */
    public static void launchStage(final String stageid) {
        new Thread(new Runnable() {
            public void run() {
                while (worker == null) {
                    try {
                        MADPLogger.d("Engine::launchStage::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::launchStage::error:" + e.getMessage());
                    }
                }
                worker.launchStage(stageid);
            }
        }).start();
    }

    /**
     * Fills X-AuthToken-Local and stage-type only when absent, in the caller's own map, then
     * serialises it with fastjson. For example {"stage-type":"native"} keeps "native" and gains
     * the current token; a null map ends up holding just these two entries.
     */
    public static ApiResponse resourceApi(String url, String method, String body, Map<String, String> header, boolean redirect) {
        MADPLogger.d("NetWork::resourceApi::url = [" + url + "], method = [" + method
                + "], body = [" + body + "], header = [" + header + "], needRedirect = [" + redirect + "]");
        if (header == null) {
            header = new HashMap<String, String>();
        }
        if (!header.containsKey("X-AuthToken-Local")) {
            header.put("X-AuthToken-Local", getAuthToken());
        }
        if (!header.containsKey("stage-type")) {
            header.put("stage-type", "web");
        }
        return resourceApi(url, method, body, com.alibaba.fastjson.JSONObject.toJSONString(header), redirect);
    }

    /**
     * Returns null when there is no worker; an empty response header is replaced with "{}" so
     * callers can parse it as JSON.
     */
    public static ApiResponse resourceApi(String url, String method, String body, String header, boolean redirect) {
        MADPLogger.d("NetWork::resourceApi::url = [" + url + "], method = [" + method
                + "], body = [" + body + "], header = [" + masked(header, "X-AuthToken-Local") + "], needRedirect = [" + redirect + "]");
        if (worker != null) {
            ApiResponse response = worker.resourceApi(url, method, body, header, redirect);
            if (TextUtils.isEmpty(response.getHeader())) {
                response.setHeader(new JSONObject().toString());
                MADPLogger.d("NetWork::resourceApi::response:: headers is null");
            }
            MADPLogger.d("NetWork::resourceApi::response::url = [" + url + "], stateCode = [" + response.getCode()
                    + "], conntentType = [" + response.getContentType() + "], header = [" + response.getHeader()
                    + "], body = [" + response.getBody() + "]");
            return response;
        }
        return null;
    }

    /** The JSON text for the log, with the string value of key shown as "***". */
    private static String masked(String json, String key) {
        // Group 1 captures the quoted key, colon and opening quote; the repeat then consumes
        // escape pairs or characters other than quote and backslash, stopping at the closing
        // quote. For example {"app_secretkey":"ab\"c","x":1} becomes
        // {"app_secretkey":"***","x":1}. Every occurrence is masked, and null input yields "null".
        return String.valueOf(json).replaceAll("(\"" + key + "\"\\s*:\\s*\")(\\\\.|[^\"\\\\])*", "$1***");
    }

    /**
     * Returns an empty string, after logging an error, when there is no worker.
     */
    public static String getMappedUrl(String path) {
        if (worker != null) {
            return worker.getMappedUrl(path);
        } else {
            MADPLogger.e("ServiceWorker is null");
            return "";
        }
    }
}

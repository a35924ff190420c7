/*
 * Application entry point. attachBaseContext runs first and sets up Platform, paths, MultiDex,
 * configuration preferences and push attachment for every process. onCreate then returns early
 * unless it is running in the main process. There it initializes the notification channel, the web
 * engine, the activity lifecycle monitor, EventBus, payment, speech, routing, the web resource
 * upgrade and the Android P dialog setting. Full JpushApplication initialization waits until a
 * PUSH_MESSAGE string event arrives on EventBus.
 */
package fox.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.core.yongpay.PayApplication;
import com.obnozo.iflytek.SpeechApplication;
import com.obnozo.jpush.JpushApplication;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fox.core.Platform;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.resource.utils.BaseInfo;
import fox.core.resource.utils.PdrUtil;
import fox.web.tbs.TBSAPPAplication;

import java.util.List;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		String processName = getProcessName(this);
		// 仅在主进程中初始化
		if (processName == null || !processName.equals("com.example.livingbusiness")){
			return;
		}
		// 初始化推送服务通道
		LocalNotificationManager.getInstance().createNotificationChannel(this);

		new TBSAPPAplication().onCreate(this.getApplicationContext());

		// 注册Activity生命周期监测
		registerActivityLifecycle();

		//初始化EventBus
		EventBus.getDefault().register(this);

		//初始化支付
		PayApplication.INSTANCE.onCreate(this);
		//科大讯飞
		new SpeechApplication().onCreate(this);
		//初始化路由框架
		ARouter.init(this);
		//H5检测是否有版本需要升级
		WebResourceUpgradeManager.useNewVersionIfNeed();
		//设置Android P 弹窗关闭
		PdrUtil.closeAndroidPDialog();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMessageEvent(String event) {
		// Only the PUSH_MESSAGE event name triggers push initialization; other strings are
		// ignored.
		if (YUEventType.PUSH_MESSAGE.getEventName().equals(event)){
			//初始化极光推送
			JpushApplication.INSTANCE.onCreate(this);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so Platform's application and ConfigPreference are set up before
		// any activity or the lifecycle monitor uses them.
		Platform.getInstance().setApplication(this);
		BaseInfo.initPath();
		//初始化MultiDex
		MultiDex.install(this);
		//初始化配置信息
		ConfigPreference.getInstance().init();
		//初始化极光推送
		JpushApplication.INSTANCE.attachBaseContext(base);
	}

	private String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Looks up the current process name by matching this pid in the running process list.
		// Returns null when the list is null or no entry with a name matches.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return null;
		}

		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid == android.os.Process.myPid() && info.processName != null) {
				return info.processName;
			}
		}

		return null;
	}

	private void registerActivityLifecycle() {
		registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
	}
}

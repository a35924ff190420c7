/*
 * Hosts the app's main screen and sets up the environment it depends on. On create it registers
 * itself with Platform, runs the root check, subscribes to EventBus, starts the UI event executor,
 * configures file logging, and then shows a splash fragment together with a web view fragment that
 * loads the configured start URL. When the splash reports it is finished, the splash is removed,
 * the web view is reloaded if the start resource was missing at creation, and the package upgrade
 * check begins. onDestroy undoes the Platform registration and the EventBus subscription.
 */
package fox.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.torlario.upgrade.apk.AllPackageUpgrade;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.mindpipe.android.logging.log4j.LogConfigurator;

import fox.app.checkroot.CheckRootManager;
import fox.app.startup.splash.SplashFragment;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.view.WebViewFragment;

import java.io.File;

import org.apache.log4j.Level;

public class MainActivity extends BaseActivity {

	private WebViewFragment mWebViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Platform.getInstance().setBaseActivity(this);
		setContentView(R.layout.activity_main);
		//检查手机是否root
		CheckRootManager.checkDeviceRooted();

		// Paired with the unregister in onDestroy; while registered, String events reach
		// helloEventBus on the main thread.
		EventBus.getDefault().register(this);
		prepare();
		initView();
	}

	private void setWebViewFragment(WebViewFragment webView) {
		this.mWebViewFragment = webView;
	}

	/**
	 * 初始化主页面
	 */
	private void initView() {
		mWebViewFragment = new WebViewFragment();
		// Falls back to an empty string when no start URL is configured.
		String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
		mWebViewFragment.setStartUrl(startUrl);
		
		// Checked only once, before the splash runs, so a resource that appears later is picked up
		// by the reload in the finish listener.
		boolean isResourceExist = new File(FileOperate.convert2AbsFullPath(startUrl)).exists();
		
		final SplashFragment splashFragment = new SplashFragment();
		splashFragment.setFragmentFinishListener(() -> {
				// Skips the removal once the activity is finishing; commitAllowingStateLoss lets
				// the removal go through even after the instance state has been saved, where a
				// plain commit would throw.
				if (!isFinishing()) {
					getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
				}
				if (!isResourceExist) {
					mWebViewFragment.reloadWeb();
				}
				AllPackageUpgrade.getInstance().startUpgradeCheck();
		});
		// Both fragments are committed in one transaction, so the splash and the web view are
		// attached together.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.splashContainer, splashFragment);
		transaction.replace(R.id.webViewContainer, mWebViewFragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.getInstance().cleanExtensionRegistry();
		Platform.getInstance().cleanBaseActivity();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// When the web fragment consumes the key, its code goes to postBackEvent and the key
		// counts as handled; otherwise the default activity handling applies.
		if (mWebViewFragment.onKeyDownChild(keyCode, event)){
			postBackEvent(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void prepare() {
		Log.d("fox", "准备环境");
		Platform.getInstance().initUIEventExecutor();

		configLog();
	}

	private void configLog() {
		try {
			String logFileName = getResources().getString(R.string.app_log_file);
			File logFile = FileAccessor.getInstance().getFile(logFileName);
			File logDir = logFile.getParentFile();
			// If the log directory is missing and cannot be created, the method returns early and
			// file logging stays unconfigured.
			if (!logDir.isDirectory()) {
				if (!logDir.mkdirs()) {
					Log.d("fox", "logger无法初始化，文件系统访问失败！");
					return;
				}
			}
			final LogConfigurator logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(logFile.getAbsolutePath());
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setLevel("org.apache", Level.ERROR);
			logConfigurator.setMaxBackupSize(10);
			// The log file rolls over at 5 * 1024 * 1024 = 5,242,880 bytes and keeps up to 10
			// backups.
			logConfigurator.setMaxFileSize(1024 * 1024 * 5); // 5 MBytes
			logConfigurator.configure();
		} catch (Exception e) {
			Log.d("fox", e.getMessage(), e);
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String event) {
		// Only the exact string "click" opens a new MainActivity; every other String event is
		// ignored.
		if (event.equals("click")){
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}

/*
 * Shows one web page inside an activity, configured by string params read from a context that is
 * looked up in a shared pool. onCreate resolves the bundle and the context, then applies window
 * flags, orientation, status bar, background and skeleton image from those params. It then loads
 * the bundle's __Path into a MADWebView and lays a placeholder image and an optional bar, with a
 * close button and a progress bar, over it. Web view callbacks drive that overlay: progress
 * updates the bar, and a finished page removes the placeholder, hides the bar's parts and marks
 * the lifecycle helper loaded. A configuration-change receiver hands the bundle to a recreated
 * instance, and releaseResources, reached from onStop or onDestroy, tears everything down.
 */
package tech.belnevex.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import tech.belnevex.core.lifecycle.PageEventListener;
import tech.belnevex.core.lifecycle.PageLifecycleHelper;
import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.glide.GlideImageCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.statusbar.StatusBarHelper;
import tech.belnevex.core.utils.ActivityHelper;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberUtils;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageHelper;
import tech.belnevex.core.weexsupport.utils.StringUtils;

/**
 * Acts as the web view's listener, the lifecycle helper's page-event target and the image callback
 * that can swap the placeholder tag.
 */
public class WebActivity extends AppCompatActivity implements MADWebView.WebViewListener, PageEventListener, GlideImageCallback {
    private static final String TAG = "WebActivity";
    /**
     * Created in onCreate and set to null in releaseResources, so every later use checks it for
     * null first.
     */
    private MADWebView webView;
    private ImageView placeholderView;
    private RightBar rightBar;
    /**
     * Network request for the placeholder image, kept so releaseResources can cancel it if it has
     * not finished.
     */
    private HttpRequestTask requestTask;

    /**
     * Extras that describe the page; __Path is the URL to load and __Name appears only in the
     * failure log.
     */
    private Bundle bundle;
    /**
     * Source of every x-* param read here; it is set to null on release, which the placeholder
     * network callback checks before touching it.
     */
    private ContextPool.MADContext context;
    private PageLifecycleHelper lifecycleHelper;
    /**
     * True until onPageFinished; placeholder images that arrive later are not shown.
     */
    private boolean pageLoading = true;
    /**
     * Tag that marks the placeholder view so removePlaceholderView can find it; setPlaceholderTag
     * can replace it.
     */
    private Object placeholderTag = new Object();
    /**
     * Cleared by the configuration receiver so that releaseResources leaves the context in the
     * pool for the recreated activity.
     */
    private boolean ownsContext = true;
    /**
     * Guards the unregister step, since releaseResources can run from both onStop and onDestroy.
     */
    private boolean receiverUnregistered = false;

    /**
     * Runs the delayed loaded-state update after a page finishes; all of its tasks are cancelled
     * on release.
     */
    private DelayedTaskRunner delayedTaskRunner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delayedTaskRunner = new DelayedTaskRunner();
        // A fresh launch, or a restore with no bundle handed over, reads the intent extras and
        // finds the context by activity. Only a restore that follows a configuration change takes
        // the stored bundle and then clears it, so it is used once.
        if ((Engine.getBundle() == null)||savedInstanceState==null) {
            MADPLogger.d("WebActivity Engine.getBundle is null");
            bundle = getIntent().getExtras();
            context = ContextPool.sharedPool().get(this);
        } else {
            MADPLogger.d("WebActivity Engine.getBundle is not null");
            bundle = Engine.getBundle();
            context = ContextPool.sharedPool().get(bundle);
            Engine.setBundle(null);
        }
        // Every setup step below reads params from the context, so without one the activity
        // finishes before any view is built.
        if (context == null) {
            // The bundle is read here even on this path, so it must be non-null whenever the
            // context is missing.
            MADPLogger.d("WebActivity--[onCreate]--无法载入该功能:[path=" + bundle.getString("__Path") + " ,name=" + bundle.getString("__Name"));
            finish();
            return;
        }
        applySecureFlag();
        applyOrientation();
        setupStatusBar();
        setupBackground();
        setupSkeletonImage();
        // The transparent web view lets the window background, set above from a color or skeleton
        // image, show through until the page draws.
        webView = new MADWebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.bind(this, this);
        String path = bundle.getString("__Path");
        webView.loadUrl(path);

        // The placeholder and right bar are added to the content container after the web view, so
        // they sit above it.
        setContentView(webView);
        setupPlaceholderImage();
        initRightBar();
        // Registered on the application context so the receiver is not tied to this activity;
        // releaseResources unregisters it from the same context.
        ActivityHelper.setup(this, 0);
        registerConfigReceiver();
        lifecycleHelper = new PageLifecycleHelper();
        this.lifecycleHelper.attach(this);
    }

    /**
     * On a configuration change it stores this bundle in Engine and gives up context ownership, so
     * the next onCreate with saved state finds the same context through the bundle.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                MADPLogger.e("WebActivity 监听系统字体改变");
                ownsContext=false;
                Engine.setBundle(bundle);
            }
        }
    };

    /**
     * Uses x-backgroundColor only when it is #RRGGBB or #AARRGGBB, for example "#FF0000" or
     * "#80FF0000". Any other value, including color names, falls back to the default background
     * color resource.
     */
    private void setupBackground() {
        MADPLogger.d("WebActivity--[onCreate]--x-backgroundColor:" + context.getParam("x-backgroundColor"));
        if (!TextUtils.isEmpty(context.getParam("x-backgroundColor"))) {
            String regex = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
            String pattern = context.getParam("x-backgroundColor");
            boolean result = Pattern.matches(regex, pattern);
            if (result) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(pattern)));
                return;
            } else {
                MADPLogger.d("WebActivity--[onCreate]--x-backgroundColor[" + pattern + "] format mismatch");
            }
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
    }

    private void setupSkeletonImage() {
        if (!TextUtils.isEmpty(context.getParam("x-skeletonImage"))) {
            final String skeletonImageName = context.getParam("x-skeletonImage");
            MADPLogger.d("WebActivity--[onCreate]--x-skeletonImage:" + skeletonImageName);
            String imgUrl = null;
            if (skeletonImageName.indexOf("/") > -1) {
                imgUrl = context.getMappedUrl(skeletonImageName);
                MADPLogger.d("WebActivity--[onCreate]--x-skeletonImage : imgUrl=" + imgUrl);
            } else {
                try {
                    String skeletonImageNameTemp = skeletonImageName;
                    if (skeletonImageName.indexOf(".") > 0) {
                        skeletonImageNameTemp = skeletonImageName.substring(0, skeletonImageName.indexOf("."));
                    }
                    imgUrl = "android.resource://" + getPackageName() + "/drawable/" + skeletonImageNameTemp;
                }catch (Exception ex){
                    MADPLogger.d("WebActivity--[onCreate]--skeletonImageName::read assets file fail, ex :" + ex.getMessage());
                }
            }
            // Loads as a bitmap with no disk cache and, when it is ready, replaces the window
            // background set by setupBackground.
            Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    applySkeletonBitmap(resource, transition);
                }

                public void applySkeletonBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    MADPLogger.d("WebActivity--[onCreate]--skeletonImage download complete from:" + skeletonImageName);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(resource));
                }
            });
        }
    }

    /**
     * The bar is built only when x-rightButton or x-progressBar is "yes"; otherwise rightBar stays
     * null and the page callbacks skip it.
     */
    private void initRightBar() {
        MADPLogger.d("x-rightButton " + context.getParam("x-rightButton") + " x-progressBar " + context.getParam("x-progressBar"));
        if ("yes".equals(context.getParam("x-rightButton")) || "yes".equals(context.getParam("x-progressBar"))) {
            FrameLayout.LayoutParams fl_p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rightBar = new RightBar(this);
            // 全屏模式操作区域外移一个statusar
            if ("yes".equals(context.getParam("x-fullscreen"))) {
                // In fullscreen the status bar is transparent and the content is not fitted to
                // system windows, so the bar is pushed down by the status bar height to stay below
                // it.
                int statusBarHeight = rightBar.getStatusBarHeight(this);
                MADPLogger.d("statusBarHeight = " + statusBarHeight);
                fl_p.topMargin = statusBarHeight;
            }
            IMADPCustomViewTemplate customViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();
            // With an app-level template, the template fills the close-button container and the
            // default close image, click handler and visibility setup are skipped. The progress
            // bar is still configured.
            if (customViewTemplate != null) {
                MADPLogger.d("执行应用层自定义关闭按钮流程");
                rightBar.prepareCustomCloseView();
                customViewTemplate.customCloseContainerChildView(this, context, rightBar.getCloseViewContainer());
                setupProgressBar(rightBar);
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, fl_p);
                return;
            }
            setupRightBarButtons(rightBar);
            setupProgressBar(rightBar);
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, fl_p);
        }
    }

    /**
     * Resolves the close image from a mapped URL through Glide when the param contains "/", or
     * else from a drawable name. getIdentifier returns 0 for a name that is not found, and that 0
     * is passed to setCloseImage as is.
     */
    public void setupRightBarButtons(RightBar rightBar) {
        if (!TextUtils.isEmpty(context.getParam("x-closeImageBackgroundResourceName"))) {
            MADPLogger.d("x-closeImageBackgroundResourceName " + context.getParam("x-closeImageBackgroundResourceName"));
            if (context.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {
                String imgUrl = context.getMappedUrl(context.getParam("x-closeImageBackgroundResourceName"));
                MADPLogger.d("x-closeImageBackgroundResourceName " + imgUrl);
                Glide.with(this).load(imgUrl).apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE)).into(rightBar.getCloseImageView());
            } else {
                rightBar.setCloseImage(getResources().getIdentifier(context.getParam("x-closeImageBackgroundResourceName"), "drawable", getBaseContext().getPackageName()));
            }
        } else {
            rightBar.setCloseImage(getResources().getIdentifier("mad_close", "drawable", getBaseContext().getPackageName()));
        }
        // The close button finishes this activity directly rather than going through the back
        // handling in onBackPressed.
        rightBar.setRightItemClickListener(new RightBar.RightBarClickListener() {
            @Override
            public void onRightItemClick() {
                finish();
            }
        });
        // The bar can exist only for its progress bar, and in that case the close button is hidden
        // here.
        if (!"yes".equals(context.getParam("x-rightButton"))) {
            rightBar.setRightCloseBtnVisibility(false);
        }

    }

    public void setupProgressBar(RightBar rightBar) {
        // Defaults: height 4, gray background, #FF5722 progress; they stand for an unreadable
        // color too. The height is used only when numeric, e.g. "6".
        int progressCheckedColor = Color.parseColor("#FF5722");
        int progressBarHeight = 4;
        if (!TextUtils.isEmpty(context.getParam("x-progressBarHeight"))) {
            if (StringUtils.isNumeric(context.getParam("x-progressBarHeight"))) {
                progressBarHeight = Integer.parseInt(context.getParam("x-progressBarHeight"));
            }
        }
        rightBar.setProgressBarColors(
                paramColor("x-progressBarBgColor", Color.GRAY),
                paramColor("x-progressBarPgColor", progressCheckedColor));
        rightBar.setProgressBarParams(progressBarHeight);
        // The bar can exist only for its close button, and in that case the progress bar starts
        // hidden, though onPageStarted can show it again.
        if (!"yes".equals(context.getParam("x-progressBar"))) {
            rightBar.setProgressBarVisibility(false);
        }
    }

    /** The param's color, or fallback when it is empty or no color that Color.parseColor reads. */
    private int paramColor(String key, int fallback) {
        try {
            // Color.parseColor also takes names such as "blue"; a value it cannot read, such as
            // "#12", throws IllegalArgumentException and yields the fallback.
            return !TextUtils.isEmpty(context.getParam(key)) ? Color.parseColor(context.getParam(key)) : fallback;
        } catch (IllegalArgumentException e) {
            MADPLogger.d("WebActivity--[onCreate]--" + key + "[" + context.getParam(key) + "] format mismatch");
            return fallback;
        }
    }

    /**
     * Sources are tried in order: a drawable resource name, then an asset file, then a mapped
     * network URL. Only the first source that applies is used, and a resource name that does not
     * resolve, where resID is 0, falls through to the next.
     */
    private void setupPlaceholderImage() {
        // 把ImageView放在Activity中
        addPlaceholderView();

        if (!TextUtils.isEmpty(context.getParam("x-placeholderImageResourceName"))) {
            MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
            // A drawable placeholder is shown even when pageLoading is already false, unlike the
            // asset and network sources.
            int resID = getResources().getIdentifier(context.getParam("x-placeholderImageResourceName"), "drawable", getBaseContext().getPackageName());
            if (resID != 0) {
                PlaceholderImageHelper.showPlaceholder(this, placeholderView, context.getParam("x-placeholderImageWidth"), context.getParam("x-placeholderImageHeight"), context.getParam("x-placeholderImageScaleType"), resID);
                return;
            }
        }
        if (!TextUtils.isEmpty(context.getParam("x-placeholderImageName"))) {
            try {
                AssetManager am = getResources().getAssets();
                InputStream is = am.open(context.getParam("x-placeholderImageName"));
                // The buffer is sized from available() and filled by a single read, and the bytes
                // are decoded by the helper.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                if (pageLoading) {
                    PlaceholderImageHelper.showPlaceholderBytes(this  , placeholderView, buffer, context.getParam("x-placeholderImageName"), context.getParam("x-placeholderImageWidth"), context.getParam("x-placeholderImageHeight"),
                            context.getParam("x-placeholderLogoBottomMarginDP"),context.getParam("x-placeholderIsLogo"),context.getParam("x-placeholderLogoWidthDP"),context.getParam("x-placeholderLogologoHeighDP"));
                }
            } catch (FileNotFoundException e) {
                MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + e.getMessage());
            } catch (Exception e) {
                MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + e.getMessage());
            }
            // Once an asset name is given, the network source is not tried, even if the asset
            // could not be read.
            return;
        } else if (!TextUtils.isEmpty(context.getParam("x-placeholderImage"))||!TextUtils.isEmpty(context.getParam("x-placeholderLogo"))) {
            MADPLogger.d("WebActivity--[onCreate]--x-placeholderImage:" + context.getParam("x-placeholderImage"));
            String imgUrl;
            // The logo is used only when x-placeholderLogo is non-empty and x-placeholderIsLogo is
            // exactly "true"; otherwise x-placeholderImage is used, even if that is empty.
            if(TextUtils.isEmpty(context.getParam("x-placeholderLogo"))||!"true".equals(context.getParam("x-placeholderIsLogo"))){
                imgUrl = context.getMappedUrl(context.getParam("x-placeholderImage"));
            }else{
                imgUrl = context.getMappedUrl(context.getParam("x-placeholderLogo"));
            }
            MADPLogger.d("WebActivity--[onCreate]--x-placeholderImage:getMappedUrl:" + imgUrl);
            if (!TextUtils.isEmpty(imgUrl)) {
                // Fetches the image bytes asynchronously; the task is kept in requestTask so
                // releaseResources can cancel it.
                requestTask = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, "web", new HttpResultCallback() {

                    @Override
                    public void onResponse(Object response) {
                        if (response != null) {
                            byte[] buffer = (byte[]) response;
                            if (buffer.length >= 0) {
                                // The context is set to null on release, so a response that
                                // arrives after teardown is dropped here.
                                if (context == null) {
                                    return;
                                }

                                System.out.println("response = [" + response + "] " + "length:" + buffer.length);
                                MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:[200]");

                                // If the page finished first, the image is not shown, since
                                // onPageFinished already removed the placeholder.
                                if (pageLoading) {
                                    String imgName ;
                                    // Picks the same image name as the URL choice above, so the
                                    // helper gets the name of the image that was fetched.
                                    if(!TextUtils.isEmpty(context.getParam("x-placeholderLogo"))&&"true".equals(context.getParam("x-placeholderIsLogo"))){
                                        imgName=context.getParam("x-placeholderLogo");
                                    }else{
                                        imgName=context.getParam("x-placeholderImage");
                                    }
                                    PlaceholderImageHelper.showPlaceholderBytes(WebActivity.this  , placeholderView, buffer, imgName, context.getParam("x-placeholderImageWidth"), context.getParam("x-placeholderImageHeight"),
                                            context.getParam("x-placeholderLogoBottomMarginDP"),context.getParam("x-placeholderIsLogo"),context.getParam("x-placeholderLogoWidthDP"),context.getParam("x-placeholderLogologoHeighDP"));
                                    MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
                                } else {
                                    MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                                }
                            }
                        }
                    }

                    @Override
                    public void onException(int status, Throwable e) {
                        MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + status + ",msg:" + e.getMessage());
                    }
                });
            }
        }

    }

    /**
     * Adds an empty ImageView tagged with the current placeholderTag; the helper methods fill it
     * later.
     */
    private void addPlaceholderView() {
        placeholderView = new ImageView(this);
        placeholderView.setTag(placeholderTag);
        ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(placeholderView);
    }

    private void removePlaceholderView() {
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
        // The lookup uses the current tag, so if setPlaceholderTag changed it, the view is removed
        // only when a view with the new tag is found.
        if (viewGroup.findViewWithTag(placeholderTag) != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            viewGroup.removeView(placeholderView);
        }
    }

    private void removeRightBar() {
        ViewGroup viewGroup = getWindow().getDecorView().findViewById(android.R.id.content);
        if (rightBar != null) {
            MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
            viewGroup.removeView(rightBar);
        }
    }

    private void applySecureFlag() {
        if ("yes".equals(context.getParam("x-secure"))) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void applyOrientation() {
        if ("yes".equals(context.getParam("x-horizontalScreen"))) {
            // The orientation is requested only when it differs, which avoids setting it again
            // when the activity is recreated already in landscape.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // The web view's own resume runs before super.onResume, and the helper learns of the
        // resumed state afterwards; webView is null after release or a failed onCreate.
        if (webView == null) {
            MADPLogger.d("WebActivity::onResume::mWebView is null");
        } else {
            webView.onResume();
        }
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.onLifecycleChanged(PageLifecycleHelper.RESUMED);
        }
    }

    @Override
    public void onEventAppear() {
        if (webView == null) {
            MADPLogger.d("WebActivity::eventAppear::mWebView is null");
        } else {
            // Dispatches the page-side eventAppear object to window listeners; the helper calls
            // this when the page should treat itself as shown.
            webView.evaluateJavascript("window.dispatchEvent(context.eventAppear)", null);
        }
    }

    @Override
    public void onEventDisappear() {
        if (webView == null) {
            MADPLogger.d("WebActivity::eventDisAppear::mWebView is null");
        } else {
            webView.evaluateJavascript("window.dispatchEvent(context.eventDisappear)", null);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        if (webView == null) {
            MADPLogger.d("WebActivity::onPause::mWebView is null");
        } else {
            webView.onPause();
        }

        super.onPause();
        if (lifecycleHelper != null) {
            // Unlike onResume, the state is passed as the literal 1 here.
            lifecycleHelper.onLifecycleChanged(1);
        }

    }

    @Override
    protected void onStop() {
        // Releasing while finishing frees the web view and context before onDestroy, which may
        // come later.
        if (isFinishing()) {
            releaseResources();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MADPLogger.d("WebActivity--[onDestroy]--activity:" + this);
        super.onDestroy();
        // Covers destruction without a prior finish. When onStop has already released, the null
        // checks and the unregister flag skip most steps, but the pool removal and status bar
        // destroy run again.
        if (isDestroyed()) {
            releaseResources();
        }

    }

    @Override
    public void finish() {
        MADPLogger.d("WebActivity--[finish]--activity:" + this);
        super.finish();
    }

    private void releaseResources() {
        MADPLogger.d("WebActivity--[releaseResouces]--activity:" + this);
        // Only an owning activity removes its context from the pool; after a configuration change
        // the recreated instance takes the context over.
        if (ownsContext) {
            ContextPool.sharedPool().remove(this);
        }
        if (requestTask != null) {
            if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
                requestTask.cancel(true);
            }
            requestTask = null;
        }

        if (webView != null) {
            MADPLogger.d("WebActivity--[releaseResouces]--mWebView onDestroy");
            webView.release();
            webView = null;
        }
        StatusBarHelper statusBarHelper = StatusBarHelper.with(this);
        statusBarHelper.destroy();
        // Clears the context's activity reference so the pooled context does not keep this
        // activity alive.
        if (context != null) {
            if (context.mActivity != null) {
                context.mActivity = null;
            }
            context = null;
        }
        // Engine's bundle is cleared together with the unregister, so only the first release of an
        // instance clears it.
        if (receiverUnregistered == false) {
            MADPLogger.d("WeexActivity unregisterReceiver ");
            try {
                getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception ex) {
                MADPLogger.e("WebActivity--[releaseResouces]--unregisterReceiver:" + ex.getMessage());
            }
            Engine.setBundle(null);
            receiverUnregistered = true;
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
        // Cancels the pending 500 ms loaded-state task, which would otherwise touch the released
        // helper.
        if(delayedTaskRunner!=null){
            delayedTaskRunner.cancelAll(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that requests the web view started can receive their data.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper is told about back first, whatever happens next.
        if (lifecycleHelper != null) {
            lifecycleHelper.dispatchBack();
        }
        // When the session sets __handleBackEvent to "yes", the page handles back itself and
        // nothing more is done here.
        if (context.sessionGetString("__handleBackEvent").equals("yes")) {
            return;
        }

        // When handleBack returns false, the method returns without finishing. Only a true result,
        // or a missing web view, leads to context.finish().
        if (webView != null && !webView.handleBack()) return;
        context.finish();
    }

    @Override
    public void onEventBack() {
        if (webView == null) {
            MADPLogger.d("WebActivity::onBackPressed::mWebView is null");
        } else {
            // Sends the page-side eventBack object to window listeners.
            webView.evaluateJavascript("window.dispatchEvent(context.eventBack)", null);
        }
    }

    private void setupStatusBar() {
        StatusBarHelper statusBar = StatusBarHelper.with(this);
        // The navigation bar is styled only when x-navigationBarEnable is "yes"; an alpha that
        // cannot be parsed becomes 0.
        if ("yes".equals(context.getParam("x-navigationBarEnable"))) {
            statusBar.navigationBarEnable(true);
            statusBar.navigationBarColor(context.getParam("x-navigationBarColor"));
            statusBar.navigationBarAlpha(NumberUtils.parseFloat(context.getParam("x-navigationBarAlpha"), 0f));
        } else {
            statusBar.navigationBarEnable(false);
        }
        statusBar.keyboardEnable(true);

        // Fullscreen draws the content under a transparent status bar, and initRightBar offsets
        // the bar to match. Otherwise the status bar is white and the content is fitted below it.
        if ("yes".equals(context.getParam("x-fullscreen"))) {
            statusBar.transparentStatusBar();
            statusBar.fitsSystemWindows(false);
        } else {
            statusBar.statusBarColor("#ffffff");
            statusBar.fitsSystemWindows(true);
        }

        // Dark status bar text is the default; only the exact value "no" switches it to white.
        if ("no".equals(context.getParam("x-statusBarDarkFont"))) {
            statusBar.statusBarFontColor("#ffffff");
            statusBar.statusBarDarkFont(false, 0.2f);
        } else {
            statusBar.statusBarFontColor("#000000");
            statusBar.statusBarDarkFont(true, 0.2f);
        }
        // The settings above are only recorded until init applies them to the window.
        statusBar.init();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // This check differs from initRightBar: with x-rightButton "yes" and no x-progressBar, the
        // bar exists and its progress shows here, because only "no" keeps it hidden.
        if (rightBar != null && !"no".equals(context.getParam("x-progressBar"))) {
            rightBar.setProgressBarVisibility(true);
        }
    }

    @Override
    public void onPageFinished(String url) {
        MADPLogger.d("WebActivity::onPageFinished::url: " + url);
        MADPLogger.d("WebActivity::onPageFinished::path:" + (bundle != null && !TextUtils.isEmpty(bundle.getString("__Path")) ? bundle.getString("__Path") : " no path"));
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("__Path")) && !TextUtils.isEmpty(url) && url.contains(bundle.getString("__Path"))) {
            if (lifecycleHelper != null) {
                // Waits 500 ms before setting the loaded state; the task is cancelled on release,
                // and it sets the flag only once.
                delayedTaskRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延迟一定时间再处理事件处理
                        if(lifecycleHelper.isLoaded() == false) {
                            lifecycleHelper.setLoaded(true);
                        }
                    }
                }, 500);
            }
        }
        // This runs for every finished URL, so any finished load ends the loading state, removes
        // the placeholder and hides both parts of the bar.
        pageLoading = false;
        removePlaceholderView();
        if (rightBar != null) {
            rightBar.setRightCloseBtnVisibility(false);
            rightBar.setProgressBarVisibility(false);
        }
    }

    @Override
    public void requestDownload(final String url, final String userAgent, String contentDisposition, long contentLength, String mimetype,final String firstPageUrl) {
        // Asks for storage permission under request code 10001 and starts the download only once
        // it is granted. A permanent denial opens the settings dialog, and the rationale dialog
        // explains an earlier refusal.
        AndPermission.with(this)
                .requestCode(10001)
                .permission(Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        MADWebView.startDownload(WebActivity.this, url, userAgent);
                    }

                    @Override
                    public void onFailed(int requestCode,
                                         @NonNull List<String> deniedPermissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(WebActivity.this, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(WebActivity.this).show();
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(WebActivity.this, rationale).show();
                    }
                })
                .start();



    }


    @Override
    public void onWebError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onWebUrlChanged(String url) {

    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress values are passed through as the web view reports them; they are dropped when
        // no bar was built.
        if (rightBar != null) {
            rightBar.setProgress(progress);
        }
    }

    /**
     * Posts to the UI thread, because a WebView must be called from that thread. The null check
     * runs when the task executes, so a release in the meantime drops the script.
     */
    public void dispatchJsEvent(final String javascript) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    MADPLogger.d("WebActivity::dispatchJSEvent::javascript:" + javascript);
                    webView.evaluateJavascript(javascript, null);
                }
            }
        });

    }

    @Override
    public void setPlaceholderTag(Object tag){
        // Changing the tag after addPlaceholderView affects only which view removePlaceholderView
        // searches for, not the tag already set on placeholderView.
        this.placeholderTag = tag;
    }


    /**
     * 注册系统设置字体接收处理类
     */
    public void registerConfigReceiver() {
        // Listens for system configuration changes, such as the font scale, so configReceiver can
        // hand the bundle to the recreated activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        getApplicationContext().registerReceiver(configReceiver, intentFilter);
    }
}

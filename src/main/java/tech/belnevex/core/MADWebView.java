/*
 * A WebView whose bind method wires page-start, page-finish, error, history, progress and download
 * events to one WebViewListener, and routes the page's file chooser through the host activity.
 * bind turns on JavaScript, DOM storage and file access and installs the clients, so it must be
 * called before any loading. The host must pass its onActivityResult on to this view so that the
 * waiting chooser callback receives the picked files. The host calls release when it is done with
 * the view.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The web page view: reports its page events to a listener and picks files for the page. */
public class MADWebView extends WebView {
    /**
     * The host's own startActivityForResult calls must not use this code, or their results would
     * be taken for the chooser's.
     */
    public static final int FILE_CHOOSER_REQUEST = 10000;
    /**
     * The first URL given to loadUrl. It is kept for the life of the view and sent with every
     * download request.
     */
    private String firstPageUrl;
    /**
     * The page's pending chooser callback, held from onShowFileChooser until the result arrives.
     */
    private ValueCallback<Uri[]> fileCallback;

    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void requestDownload(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String firstPageUrl);

        void onWebError(int errorCode, String description, String failingUrl);

        void onWebUrlChanged(String url);

        void onProgressChanged(int progress);
    }

    public MADWebView(Context context) {
        super(context);
    }

    public void bind(Activity activity, WebViewListener listener) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This API 23 form also fires for failed subresources, not only for the main page.
                listener.onWebError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Fires as history entries update, so the listener also hears of URL changes that
                // start no new page load.
                listener.onWebUrlChanged(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true commits to calling this callback once. A second chooser opened
                // before a result arrives replaces the first callback without calling it.
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                listener.requestDownload(url, userAgent, contentDisposition, contentLength, mimetype, firstPageUrl));
    }

    @Override
    public void loadUrl(String url) {
        // Only the first call sets the field. Later loadUrl calls and link navigations, which do
        // not pass through here, leave it unchanged.
        if (firstPageUrl == null) {
            firstPageUrl = url;
        }
        super.loadUrl(url);
    }

    /** Steps back in the history and gives false; gives true when there is nothing to go back to. */
    public boolean handleBack() {
        // The return value is inverted. False means back was used here; true tells the caller
        // there is no page history left.
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            // parseResult gives null when the user cancels, which tells the page that no file was
            // picked.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with the same code finds no callback.
            fileCallback = null;
        }
    }

    public void release() {
        // Stops loading, drops the chrome client and the child views, then destroys the view. The
        // view cannot be used afterwards.
        stopLoading();
        setWebChromeClient(null);
        removeAllViews();
        destroy();
    }

    public static void startDownload(Context context, String url, String userAgent) {
        // Request accepts only http and https URLs and throws IllegalArgumentException for any
        // other scheme.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

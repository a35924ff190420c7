/*
 * Hosts a WebView that loads a local start page and forwards each event-bus event into it as a DOM
 * CustomEvent. setStartUrl must run before the view is created, because onCreateView loads the
 * page from the arguments. The bus listener is registered in onCreateView and unregistered in
 * onDestroyView. The view field is nulled at that point, so any script runs still queued find it
 * gone and skip it. The host activity calls onKeyDownChild so that the back key can walk the
 * page's history.
 */
package fox.core.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fox.core.Platform;
import fox.core.event.YUEventBus;
import fox.core.resource.utils.FileOperate;

import org.json.JSONObject;

/** Shows the start page and hands every event posted to the JS layer to that page. */
public class WebViewFragment extends Fragment {
    /**
     * Null before onCreateView and after onDestroyView. Every use checks it or runs only while the
     * view exists.
     */
    private WebView webView;
    private YUEventBus.EventListener eventListener;

    /** Kept in the arguments, so that a fragment restored after recreation has it too. */
    public void setStartUrl(String startUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("startUrl", startUrl);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        // The listener may be called off the UI thread, so it builds the script where it is called
        // and posts only the evaluation to the UI executor.
        eventListener = (eventName, code, msg, data) -> {
            // data becomes its String.valueOf text, so an object reaches the page as a string, not
            // as nested JSON. Map.of throws a NullPointerException if msg or any other value is
            // null.
            String detail = new JSONObject(java.util.Map.of("code", code, "msg", msg, "data", String.valueOf(data))).toString();
            // quote escapes the event name into a JS string literal; for example, a"b becomes
            // "a\"b".
            String js = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventName) + ", {detail: " + detail + "}))";
            Platform.getInstance().getUIEventExecutor().execute(() -> {
                if (webView != null) {
                    webView.evaluateJavascript(js, null);
                }
            });
        };
        YUEventBus.getInstance().register(getActivity(), eventListener);
        reloadWeb();
        return webView;
    }

    public void reloadWeb() {
        if (webView != null) {
            // getArguments() is null unless setStartUrl ran first, and then this line throws. The
            // stored path is made absolute and loaded as a file URL.
            webView.loadUrl("file://" + FileOperate.convert2AbsFullPath(getArguments().getString("startUrl")));
        }
    }

    /** Back steps back in the page's history while there is one. */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // Returns true only when it consumed back by going back a page; false lets the host handle
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops new scripts from being queued. Nulling the field below makes
        // the ones already queued skip the destroyed view.
        YUEventBus.getInstance().unregister(eventListener);
        webView.destroy();
        webView = null;
    }
}

/*
 * On create it looks up its page context by the id in its intent extras and finishes at once when
 * none is found. Otherwise a Weex instance renders the worker-mapped URL of __Path, labelled with
 * __Name. Activity results are passed on to the instance. On destroy the instance is told, and the
 * page context is dropped from ContextPool.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

/** Shows a Weex stage: the page context's __Path rendered by a Weex instance. */
public class WeexActivity extends Activity {
    private WXSDKInstance instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextPool.MADContext context = ContextPool.sharedPool().get(this);
        // No context is found when the page was not opened through ContextPool.put, when its entry
        // was removed, or when the activity is recreated in a new process with an empty map.
        if (context == null) {
            finish();
            return;
        }
        setContentView(new FrameLayout(this));
        Bundle extras = getIntent().getExtras();
        instance = new WXSDKInstance(this);
        // EventManager stores the raw path for Weex pages, so the path is mapped to a URL here.
        instance.renderByUrl(extras.getString("__Name"), context.getMappedUrl(extras.getString("__Path")));
    }

    public WXSDKInstance getWXSDKInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (instance != null) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance.onActivityDestroy();
        }
        // After this, looking up the same extras gives null.
        ContextPool.sharedPool().remove(this);
    }
}

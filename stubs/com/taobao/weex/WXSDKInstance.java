// Stand-in for a Weex page instance (Weex, a renderer, can't be had). It renders nothing: it
// plays the JS bridge's part by calling a registered module's @JSMethod by
// name (one module object per name and page), and hands activity results to those modules.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKInstance {
    private final Context context;
    private final Map<String, WXModule> modules = new ConcurrentHashMap<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void renderByUrl(String pageName, String url) {
        // nothing is rendered
    }

    public Object callModuleMethod(String module, String method, Object... args) throws Exception {
        WXModule target = modules.get(module);
        if (target == null) {
            target = WXSDKEngine.modules.get(module).getDeclaredConstructor().newInstance();
            target.mWXSDKInstance = this;
            modules.put(module, target);
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        modules.clear();
    }
}

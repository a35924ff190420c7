/*
 * Holds a lazily created single instance whose init() registers WeexOCRModule with the Weex engine
 * under the module name "ocr". getInstance alone registers nothing, so init() has to run before
 * pages use that module.
 */
package tech.belnevex.core.weexsupport;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;

import tech.belnevex.core.weexsupport.module.WeexOCRModule;

/** Registers the app's Weex modules. */
public class WeexInitializer {
    private static WeexInitializer instance;

    private WeexInitializer() {
    }

    public static synchronized WeexInitializer getInstance(Application application) {
        if (instance == null) {
            instance = new WeexInitializer();
        }
        return instance;
    }

    public void init() {
        WXSDKEngine.registerModule("ocr", WeexOCRModule.class);
    }
}

/*
 * Starts the X5 web kernel environment of the TBS SDK and logs whether the kernel is ready once
 * its view initialisation finishes.
 */
package fox.web.tbs;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import fox.core.util.LogHelper;

public class TBSAPPAplication {
    public void onCreate(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Ready) {
                LogHelper.info(TBSAPPAplication.class, "X5 kernel ready: " + x5Ready);
            }
        });
    }
}

package fox.core.base;

import android.support.v7.app.AppCompatActivity;

import fox.core.util.LogHelper;

public class BaseActivity extends AppCompatActivity {

    /** Called once the web layer has consumed a key, so the page's own back handling took it. */
    protected void postBackEvent(int keyCode) {
        LogHelper.info(getClass(), "key handled by the page: " + keyCode);
    }
}

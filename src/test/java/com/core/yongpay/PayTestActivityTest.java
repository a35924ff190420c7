/*
 * Checks the payment test screen's two ways of opening the main stage: a click on its pay label,
 * and a direct call to PayApplication.beginStartPay with a merchant number. Both tests share
 * launchedData, which waits for the started intent and checks the stage path and the JSON that
 * travels with it.
 */
package com.core.yongpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import fox.core.util.DeviceIdGenerator;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Wait;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.WeexActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTestActivityTest {

    /**
     * Waits for the application's next started activity and reads the stage's "data" JSON from the
     * context that ContextPool keeps for the intent's extras. It then checks that JSON field by
     * field and returns it.
     */
    private static JSONObject launchedData(String merchant) throws Exception {
        Intent intent = Wait.startedActivity();
        assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject data = new JSONObject(ContextPool.sharedPool().get(intent.getExtras()).getParam("data"));
        // The stage path must carry the same JSON, URL-encoded in UTF-8, so the path and the
        // pooled context have to agree.
        assertEquals("main.vue?data=" + URLEncoder.encode(data.toString(), "utf-8"), intent.getStringExtra("__Path"));
        assertEquals(merchant, data.getString("MerchantNo"));
        // The terminal field under the key "Termnld" must equal the ID that DeviceIdGenerator
        // reads for this application.
        assertEquals(DeviceIdGenerator.readDeviceId(RuntimeEnvironment.getApplication()), data.getString("Termnld"));
        assertTrue(data.getBoolean("ShowLeftBtn"));
        return data;
    }

    @Test
    public void payClickLaunchesTheMainStage() throws Exception {
        PayTestActivity activity = Robolectric.buildActivity(PayTestActivity.class).setup().get();
        // The click is expected to launch with the fixed merchant "6155".
        activity.findViewById(R.id.tv_pay_test).performClick();
        launchedData("6155");
    }

    @Test
    public void beginStartPayTakesTheMerchant() throws Exception {
        // "8&8" holds an '&', which must survive encoding into the path's query and come back
        // unchanged.
        PayApplication.INSTANCE.beginStartPay(RuntimeEnvironment.getApplication(), "8&8");
        launchedData("8&8");
    }
}

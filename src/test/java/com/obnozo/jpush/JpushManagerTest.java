/*
 * Checks that the push module starts only on the push-message event, and then reports the client's
 * details and keeps an alias in the "jpush" preferences. Events go through the default EventBus.
 * The test reads the registration ID before and after the matching event, then checks the client
 * info JSON. Last, it sets and deletes an alias while watching the stored alias and sequence.
 */
package com.obnozo.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import fox.core.event.YUEventType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JpushManagerTest {

    @Test
    public void pushMessageEventInitialisesPushAndAliasesAreKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An event with any other name must leave push uninitialised, so the registration ID is
        // still empty.
        EventBus.getDefault().post("other");
        assertEquals("", JPushInterface.getRegistrationID(app));
        EventBus.getDefault().post(YUEventType.PUSH_MESSAGE.getEventName());
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());

        // getCientInfo is used under that name; its clientid must be the registration ID just
        // read.
        JSONObject info = (JSONObject) JpushManager.Companion.getInstance().getCientInfo();
        assertEquals("JSPush", info.getString("id"));
        assertEquals("YOUR_JPUSH_APPKEY", info.getString("appkey"));
        assertEquals("android " + Build.VERSION.RELEASE, info.getString("systemName"));
        assertEquals(id, info.getString("clientid"));

        SharedPreferences push = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        JpushManager.Companion.getInstance().setAlias("shop42");
        assertEquals("shop42", push.getString("alias", null));
        // Each alias call raises the stored sequence by one, from 11 after the set to 12 after the
        // delete. The delete also removes the alias key.
        assertEquals(11, push.getInt("sequence", 0));
        JpushManager.Companion.getInstance().deleteAlias();
        assertTrue(!push.contains("alias"));
        assertEquals(12, push.getInt("sequence", 0));
    }
}

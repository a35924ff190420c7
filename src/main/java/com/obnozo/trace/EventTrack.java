package com.obnozo.trace;

import android.text.TextUtils;

import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends tracking events as JSON POSTs to the config's trace_url. An event that is not sent
 * at once waits and goes with the next one that is; with no trace_url, events are dropped.
 */
public class EventTrack {
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void track(String event, boolean immediately) {
        pending.add(event);
        if (!immediately) {
            return;
        }
        String url = ConfigPreference.getInstance().getString("trace_url", "");
        if (TextUtils.isEmpty(url)) {
            pending.clear();
            return;
        }
        List<String> batch = new ArrayList<>(pending);
        pending.clear();
        for (String body : batch) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                LogHelper.info(EventTrack.class, "track " + conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                LogHelper.info(EventTrack.class, "track failed: " + e);
            }
        }
    }
}

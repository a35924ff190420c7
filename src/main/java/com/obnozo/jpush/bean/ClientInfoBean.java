/*
 * Client registration data, serialised to a JSON object under the same five key names.
 */
package com.obnozo.jpush.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoBean {
    public String id;
    public String appid;
    public String appkey;
    public String systemName;
    public String clientid;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("appid", appid);
            json.put("appkey", appkey);
            json.put("systemName", systemName);
            json.put("clientid", clientid);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }
}

/*
 * Thin wrappers over org.json that parse an object and read typed fields with a fallback value.
 */
package fox.core.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public class YuJsonHelper {
    public static JSONObject parser(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // A key that is present but holds a non-string value comes back as its text; for example,
        // 5 gives "5".
        return json.has(key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        // optBoolean also accepts the strings "true" and "false". Any other value gives the
        // default.
        return json.optBoolean(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // optInt truncates numbers and accepts numeric strings; for example, 3.9 gives 3. Values
        // that cannot be read as numbers give the default.
        return json.optInt(key, defaultValue);
    }
}

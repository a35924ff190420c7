package fox.core.preference;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings, loaded from the config.properties asset. Values can be replaced at run
 * time, for example once the central configuration arrives.
 */
public class ConfigPreference {
    private static final ConfigPreference INSTANCE = new ConfigPreference();
    private final Properties values = new Properties();

    public static ConfigPreference getInstance() {
        return INSTANCE;
    }

    public void init() {
        try (InputStream in = Platform.getInstance().getApplicationContext().getAssets().open("config.properties")) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.info(ConfigPreference.class, "config.properties not loaded: " + e);
        }
    }

    public String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public void putString(String key, String value) {
        values.setProperty(key, value);
    }
}

// Stand-in for the stage runtime's environment (worker.*, which can't be had): a string map.
package worker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Environ {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public void setEnv(String key, String value) {
        values.put(key, value);
    }

    public String getEnv(String key) {
        return values.get(key);
    }
}

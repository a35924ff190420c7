package fox.core.util;

import org.apache.log4j.Logger;

/** The app's log, written through log4j so that the configured file receives it. */
public class LogHelper {
    public static void info(Object tag, String msg) {
        String name = tag instanceof Class ? ((Class<?>) tag).getName() : String.valueOf(tag);
        Logger.getLogger(name).info(msg);
    }
}

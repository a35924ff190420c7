/*
 * Creates the app's default notification channel, fox_default, which Android 8 and later require
 * before notifications can be posted on it.
 */
package fox.core.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class LocalNotificationManager {
    public static final String CHANNEL_ID = "fox_default";
    private static final LocalNotificationManager INSTANCE = new LocalNotificationManager();

    public static LocalNotificationManager getInstance() {
        return INSTANCE;
    }

    public void createNotificationChannel(Context context) {
        // Below API 26 channels do not exist, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}

package compat;

import android.app.NotificationChannel;

/** Notification channels (API 26+; callers check the version). */
public class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}

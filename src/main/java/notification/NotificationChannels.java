package notification;

/** Called before a notification channel is created. */
public class NotificationChannels {

    /** Nothing needs preparing: a channel is complete as NotificationChannelFactory makes it. */
    public static void prepare() {
    }
}

package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's handle on the system notification tray: the mail list takes its notifications down
 * by id when it goes away.
 */
public final class MessageNotifier {
    private static MessageNotifier instance;

    private final NotificationManager manager;

    private MessageNotifier(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized MessageNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void cancel(int id) {
        if (manager != null) {
            manager.cancel(id);
        }
    }
}

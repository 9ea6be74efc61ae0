package com.alibaba.cloudmail;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The accounts' security state: the notification that asks the user to take care of an account's
 * security (AccountSecurity clears it), and the user's refusal of it.
 */
public class SecurityPolicy {

    /** Id of the security notification. */
    static final int NOTIFICATION_ID_SECURITY_NEEDED = 4;

    private static SecurityPolicy sInstance;

    private final Context context;

    private SecurityPolicy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityPolicy(context);
        }
        return sInstance;
    }

    public void clearNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID_SECURITY_NEEDED);
        }
    }

    /**
     * The user refused the security settings of this account: its security notice goes away.
     */
    public void onSecurityDeclined(long accountId) {
        clearNotification();
    }
}

/*
 * Keeps the process-wide DnsService and the application Context. init stores the application
 * context and initialises DnsFacade and the ORM with DnsConfiguration's database configs.
 * getInstance creates a DefaultDnsService once, under double-checked locking.
 */
package app.dns;

import android.content.Context;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.android.dns.db.DnsConfiguration;

import dns.DnsFacade;

public class DnsServiceManager {
    private static volatile DnsService instance;
    private static Context appContext;

    public static DnsService getInstance(Context context) {
        if (instance == null) {
            synchronized (DnsServiceManager.class) {
                if (instance == null) {
                    // appContext is set here only when the instance is first created, so later
                    // calls with other contexts leave it unchanged; init overwrites it.
                    appContext = context.getApplicationContext();
                    instance = new DefaultDnsService();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        DnsFacade.init(appContext);
        AlimeiOrm.initialize(context, DnsConfiguration.getDatabaseConfigs());
    }

    public static Context getContext() {
        return appContext;
    }
}

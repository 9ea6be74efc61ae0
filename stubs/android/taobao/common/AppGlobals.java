/*
 * Stand-in for the Taobao Android SDK's AppGlobals (android.taobao.common, a vendor SDK with no
 * public artifact): the process's application context and a tag unique to this app (its package
 * name), which TaskManager puts into its alarm action.
 */
package android.taobao.common;

import android.content.Context;

public class AppGlobals {

    private static final AppGlobals INSTANCE = new AppGlobals();

    public static AppGlobals getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUniqueTag() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }
}

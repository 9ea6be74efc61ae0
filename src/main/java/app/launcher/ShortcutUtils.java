/*
 * Publishes two dynamic app shortcuts, each labelled from a string resource, on devices with API
 * level 25 or higher. refreshShortcuts checks the API level, then on a named background task
 * builds both ShortcutInfo entries through buildShortcut and passes them to the system
 * ShortcutManager in one call. Each shortcut opens ShortcutActivity with an integer "action_key"
 * extra that tells the two shortcuts apart.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.alibaba.alimei.lanucher.activity.ShortcutActivity;
import com.alibaba.cloudmail.R;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Arrays;

import app.task.TaskRunnerFactory;

public class ShortcutUtils {
    private static transient IpChange $ipChange;
    public static void refreshShortcuts(final Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1751843546")) {
            ipChange.ipc$dispatch("1751843546", new Object[]{context});
        } else if (isShortcutSupported()) {
            Runnable task = new Runnable() {
                private static transient IpChange $ipChange;

                public void run() {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "877232754")) {
                        ipChange.ipc$dispatch("877232754", new Object[]{this});
                        return;
                    }
                    Context mailContext = context;
                    ShortcutInfo mailShortcut = ShortcutUtils.buildShortcut(mailContext, 58, R.drawable.alm_mail_shortcut, mailContext.getString(com.yalantis.ucrop.R.string.alm_compose_title));
                    Context calendarContext = context;
                    ShortcutInfo calendarShortcut = ShortcutUtils.buildShortcut(calendarContext, 61, R.drawable.alm_calendar_shortcut, calendarContext.getString(com.yalantis.ucrop.R.string.alm_new_calendar));
                    // setDynamicShortcuts replaces the app's whole dynamic set, so calling refresh
                    // again leaves exactly these two shortcuts.
                    ShortcutUtils.getShortcutManager(context).setDynamicShortcuts(Arrays.asList(new ShortcutInfo[]{mailShortcut, calendarShortcut}));
                }
            };
            // The work runs on a task runner named "ShortcutUtils" rather than on the calling
            // thread.
            TaskRunnerFactory.createNamed("ShortcutUtils").execute(task);
        }
    }

    /**
     * The label is used as the shortcut id as well as its short and long label, so the two labels
     * must differ or the shortcuts would share one id.
     */
    private static ShortcutInfo buildShortcut(Context context, int actionKey, int iconRes, String label) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2115836859")) {
            return (ShortcutInfo) ipChange.ipc$dispatch("2115836859", new Object[]{context, Integer.valueOf(actionKey), Integer.valueOf(iconRes), label});
        } else if (!isShortcutSupported()) {
            // Returns null below API level 25, where ShortcutInfo and its builder are not
            // available.
            return null;
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The intent names ShortcutActivity explicitly within this app's package, so only that
            // activity receives the shortcut.
            intent.setClassName(context.getPackageName(), ShortcutActivity.class.getName());
            intent.putExtra("action_key", actionKey);
            return new ShortcutInfo.Builder(context, label).setShortLabel(label).setLongLabel(label).setIcon(Icon.createWithResource(context, iconRes)).setIntent(intent).build();
        }
    }

    private static ShortcutManager getShortcutManager(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1092300315")) {
            return (ShortcutManager) ipChange.ipc$dispatch("1092300315", new Object[]{context});
        } else if (isShortcutSupported()) {
            // "shortcut" is the value of Context.SHORTCUT_SERVICE; below API level 25 this method
            // returns null.
            return (ShortcutManager) context.getSystemService("shortcut");
        } else {
            return null;
        }
    }

    // App shortcuts need API level 25.
    private static boolean isShortcutSupported() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-253366037")) {
            return ((Boolean) ipChange.ipc$dispatch("-253366037", new Object[0])).booleanValue();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return true;
        } else {
            return false;
        }
    }
}

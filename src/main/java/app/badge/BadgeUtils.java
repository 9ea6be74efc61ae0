/*
 * Sets the app's launcher icon badge count in two steps. It first hands the count to
 * ShortcutBadger, then sends a second request chosen by Build.BRAND: a content provider call, a
 * broadcast Intent, an asynchronous provider insert, or reflection on a notification class. Most
 * vendor paths need the launcher activity's class name, which comes from the package's launch
 * intent through getLauncherComponent, or through getLaunchClassName, which caches it in a static
 * field. Each method first checks the shared static IpChange hook. When the hook reports support
 * for that method's key, the method forwards its boxed arguments to the hook and returns its
 * result instead of running the body.
 */
package app.badge;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.log4.Logger2;
import app.util4.StringUtils2;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {
    /**
     * Filled by getLaunchClassName on its first lookup and reused afterwards. It is looked up
     * again only while it is null or empty.
     */
    private static String cachedClassName;
    private static transient IpChange $ipChange;

    /**
     * Returns "" rather than null when there is no launch intent or component, so callers can test
     * the result with TextUtils.isEmpty alone.
     */
    private static String getLauncherClassName(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "208116980")) {
            return (String) ipChange2.ipc$dispatch("208116980", new Object[]{context});
        }
        ComponentName cn = getLauncherComponent(context);
        if (cn == null) {
            return "";
        }
        return cn.getClassName();
    }

    /**
     * Asks PackageManager for this package's launch intent and returns its target component.
     * Returns null when the package has no launch intent, and also when that intent carries no
     * component.
     */
    private static ComponentName getLauncherComponent(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "2040796048")) {
            return (ComponentName) ipChange2.ipc$dispatch("2040796048", new Object[]{context});
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            return intent.getComponent();
        }
        return null;
    }

    /**
     * ShortcutBadger.applyCount always runs first, even for a negative count or a null context. Its
     * result is only logged and never affects the return value. True means the chosen vendor path
     * reported success, not that a badge is visible.
     */
    public static boolean setBadgeCount(Context context, int count) {
        IpChange ipChange2 = $ipChange;
        // When the hook handles this key, its Boolean is unboxed and returned, and none of the
        // logging or brand selection below runs.
        if (AndroidInstantRuntime.support(ipChange2, "-122668229")) {
            return ((Boolean) ipChange2.ipc$dispatch("-122668229", new Object[]{context, Integer.valueOf(count)})).booleanValue();
        }
        boolean flag = ShortcutBadger.applyCount(context, count);
        String s = Build.BRAND;
        // Joined by StringUtils2.concatStrings into one warning line. For count 3 and a successful
        // applyCount it reads "brand: <BRAND>, count: 3, applyCount result: true".
        String[] parts = new String[6];
        parts[0] = "brand: ";
        parts[1] = s;
        parts[2] = ", count: ";
        parts[3] = String.valueOf(count);
        parts[4] = ", applyCount result: ";
        parts[5] = String.valueOf(flag);
        Logger2.warn("BadgeUtils", StringUtils2.concatStrings(parts));
        // Guards every vendor helper below, all of which dereference context. A count of 0 passes
        // through to them.
        if (count < 0 || context == null) {
            return false;
        }
        // The brand is matched after toLowerCase, so case does not matter. A brand in no case
        // returns false even when ShortcutBadger succeeded.
        switch (s.toLowerCase()) {
            case "blackshark":
            case "xiaomi":
            case "redmi":
                // The reflection path returns nothing, so this group answers true once it is
                // reached.
                setMiuiBadge(context, count);
                return true;
            case "oneplus":
            case "oppo":
            case "realme":
                // The provider call runs first, and the broadcast-or-provider path runs only if it
                // returned false. setAndroidBadge returns false only when its call throws.
                return setAndroidBadge(count, context) || setOppoBadge(count, context);
            case "huawei":
            case "honor":
            case "hinova":
            case "tdtech":
                return setHuaweiBadge(count, context);
            case "sony":
                return setSonyBadge(count, context);
            case "samsung":
                return setGenericBadge(count, context);
            case "htc":
                return setHtcBadge(count, context);
            case "iqoo":
            case "vivo":
                return setLauncherNotificationBadge(count, context);
            case "meizu":
                // The helper's result is dropped. Execution breaks out of the switch to the final
                // return false, so this case yields false from setBadgeCount.
                setMeizuBadge(context, count);
                break;
            case "lenovo":
                return setBadgeViaCall(count, context);
            default:
                return false;
        }
        return false;
    }

    /**
     * Reads a static int field of Intent by name through reflection. Any failure, such as no such
     * field or a non-int value, prints the stack trace and yields defaultValue. For example, an
     * unknown name with default 0 returns 0, which adds no flag bits.
     */
    private static int getIntConstant(String name, int defaultValue) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-115608494")) {
            return ((Integer) ipChange2.ipc$dispatch("-115608494", new Object[]{name, Integer.valueOf(defaultValue)})).intValue();
        }
        try {
            Field intentField = Intent.class.getDeclaredField(name);
            if (intentField != null) {
                intentField.setAccessible(true);
                return ((Integer) intentField.get(null)).intValue();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Queues an insert into the launcher's badge provider. Only if building or starting that
     * insert throws does it fall back to an update broadcast. An empty launcher class name returns
     * false before either attempt.
     */
    private static boolean setSonyBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1870247832")) {
            return ((Boolean) ipChange2.ipc$dispatch("1870247832", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        String launcherClassName = getLauncherClassName(context);
        if (TextUtils.isEmpty(launcherClassName)) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_count", Integer.valueOf(count));
            contentValues.put("package_name", context.getPackageName());
            contentValues.put("activity_name", launcherClassName);
            BadgeQueryHandler queryHandler = new BadgeQueryHandler(context.getContentResolver());
            // startInsert hands the insert to AsyncQueryHandler's worker thread and returns at
            // once. BadgeQueryHandler has no completion callback, so true here means the insert
            // was queued, not that it was accepted.
            queryHandler.startInsert(0, null, Uri.parse("content://com.sonymobile.home.resourceprovider/badge"), contentValues);
            return true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                // SHOW_MESSAGE is false for a count of 0, while MESSAGE still carries "0".
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(intent);
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
                // Logs the exception from the first, provider-insert attempt. The broadcast's own
                // exception is only printed.
                Logger2.errorWithThrowable("BadgeUtils", e);
                return false;
            }
        }
    }

    /**
     * Adds nothing to AsyncQueryHandler. With no overridden completion methods, the result of the
     * insert is never observed.
     */
    static class BadgeQueryHandler extends AsyncQueryHandler {
        BadgeQueryHandler(ContentResolver cr) {
            super(cr);
        }
    }

    /**
     * Broadcasts the count with the package name and launcher class. true means only that
     * sendBroadcast did not throw, since a broadcast gives no delivery result.
     */
    private static boolean setGenericBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1776136959")) {
            return ((Boolean) ipChange2.ipc$dispatch("1776136959", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            String launcherClassName = getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Uses the vendor broadcast when at least one receiver matches it. Otherwise it makes the same
     * provider call as setAndroidBadge. The number and upgradeNumber extras carry the same count.
     */
    @Deprecated
    private static boolean setOppoBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "999236217")) {
            return ((Boolean) ipChange2.ipc$dispatch("999236217", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);
            // With flags 0 this lists the receivers that would get the broadcast. A null or empty
            // list selects the provider fallback.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                context.sendBroadcast(intent);
            } else {
                Bundle extras = new Bundle();
                extras.putInt("app_badge_count", count);
                context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Passes the package, launcher class and count in a Bundle to the provider's change_badge
     * method. The returned Bundle is ignored, so true means only that the call did not throw.
     */
    private static boolean setHuaweiBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1808346840")) {
            return ((Boolean) ipChange2.ipc$dispatch("1808346840", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            String cls = getLauncherClassName(context);
            if (TextUtils.isEmpty(cls)) {
                return false;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", cls);
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Unlike the other helpers, it does not check the launcher class name, so "" is sent as
     * "class" when there is no launch component. It is public and can be called directly.
     */
    public static boolean setMeizuBadge(Context context, int count) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "308108263")) {
            return ((Boolean) ipChange2.ipc$dispatch("308108263", new Object[]{context, Integer.valueOf(count)})).booleanValue();
        }
        try {
            Uri uri = Uri.parse("content://com.meizu.flyme.launcher.app_extras/badge_extras");
            String className = getLauncherClassName(context);
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", className);
            bundle.putInt("badge_number", count);
            context.getContentResolver().call(uri, "change_badge", null, bundle);
            return true;
        } catch (Exception e) {
            Logger2.error("BadgeUtils", "setMeizuBadge error", e);
            return false;
        }
    }

    /**
     * Any call that does not throw counts as success. An unknown provider authority makes
     * ContentResolver.call throw, which is what lets setBadgeCount try setOppoBadge next.
     */
    private static boolean setAndroidBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "165975985")) {
            return ((Boolean) ipChange2.ipc$dispatch("165975985", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", count);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Sends two broadcasts with the same count. The first is keyed by the flattened short
     * component, for example "pkg/.MainActivity", and the second by the package name only. A
     * missing launcher component returns false before either is sent.
     */
    private static boolean setHtcBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "1759379868")) {
            return ((Boolean) ipChange2.ipc$dispatch("1759379868", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            ComponentName componentName = getLauncherComponent(context);
            if (componentName == null) {
                return false;
            }
            Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            intent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
            intent.putExtra("com.htc.launcher.extra.COUNT", count);
            context.sendBroadcast(intent);
            Intent intent2 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            intent2.putExtra("packagename", componentName.getPackageName());
            intent2.putExtra("count", count);
            context.sendBroadcast(intent2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Unlike setAndroidBadge, success requires the provider to return a non-null Bundle. The
     * extras add an empty shortcut-id list alongside the count.
     */
    private static boolean setBadgeViaCall(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-659612907")) {
            return ((Boolean) ipChange2.ipc$dispatch("-659612907", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            Bundle extra = new Bundle();
            extra.putStringArrayList("app_shortcut_custom_id", new ArrayList<>());
            extra.putInt("app_badge_count", count);
            return context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra) != null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Broadcasts the count with the package and launcher class name. On API 26 (O) and later it
     * adds flag bits read reflectively from Intent, or none when getIntConstant falls back to 0.
     */
    @Deprecated
    private static boolean setLauncherNotificationBadge(int count, Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "-1157308963")) {
            return ((Boolean) ipChange2.ipc$dispatch("-1157308963", new Object[]{Integer.valueOf(count), context})).booleanValue();
        }
        try {
            String clsName = getLauncherClassName(context);
            if (TextUtils.isEmpty(clsName)) {
                return false;
            }
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", clsName);
            intent.putExtra("notificationNum", count);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(getIntConstant("FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
            }
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.errorWithThrowable("BadgeUtils", e);
            return false;
        }
    }

    /**
     * Sets messageCount on a new instance of the named class through reflection. A count of 0 is
     * stored as "", and any other count as its decimal text, so 5 becomes "5". Any exception, such
     * as a missing class or field, falls back to the broadcast below.
     */
    private static void setMiuiBadge(Context context, int count) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "552188606")) {
            ipChange2.ipc$dispatch("552188606", new Object[]{context, Integer.valueOf(count)});
            return;
        }
        try {
            Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field declaredField = miuiNotification.getClass().getDeclaredField("messageCount");
            declaredField.setAccessible(true);
            declaredField.set(miuiNotification, String.valueOf(count == 0 ? "" : (Object) Integer.valueOf(count)));
        } catch (Exception e) {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component is written as "package/launcherClass" using the cached name. Unlike
            // the reflection path, a count of 0 is sent as the text "0".
            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + getLaunchClassName(context));
            localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(Integer.valueOf(count)));
            context.sendBroadcast(localIntent);
            Logger2.errorWithThrowable("BadgeUtils", e);
        }
    }

    /**
     * Walks the launch intent to its component with no null checks, so it requires the package to
     * have a launcher activity. After the first non-empty result, PackageManager is not asked
     * again.
     */
    protected static String getLaunchClassName(Context context) {
        IpChange ipChange2 = $ipChange;
        if (AndroidInstantRuntime.support(ipChange2, "657936427")) {
            return (String) ipChange2.ipc$dispatch("657936427", new Object[]{context});
        }
        if (TextUtils.isEmpty(cachedClassName)) {
            cachedClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        }
        return cachedClassName;
    }
}

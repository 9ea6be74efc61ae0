/*
 * Static helpers for an Android mail client: reading package, version and device details,
 * comparing dotted version strings, building a user-agent string, checking whether notifications
 * may be shown, and opening system settings screens or the package installer. getUserAgent is
 * built from urlEncode, getAppVersionName and getPackageName2, and isNotificationChannelEnabled
 * starts from areNotificationsEnabled2. Two static fields act as lazy caches: they are filled on
 * first use and never reset while the process lives. Many methods catch failures and hand back a
 * fallback such as null, -1, an empty string or false rather than throwing.
 */
package app.util2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.mail.base.BaseComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.log4.Logger2;
import app.util4.StringUtils2;
import foldable.FoldDeviceDetector;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Cache for getUserAgent; once set, later calls return it unchanged whatever Context they
     * pass.
     */
    private static String userAgent;
    /**
     * Null means the system setting has not been read yet; after the first read it holds that
     * value for the rest of the process.
     */
    private static Boolean hapticFeedbackEnabled = null;

    private final static X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Does nothing when either argument is null, and prints rather than throws when no activity
     * can handle the intent.
     */
    public static void installApk(Context context, File path) {

        if (path == null || context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a content URI is used instead of a file URI; the authority is the
            // package name plus ".fileProvider", so it must match a FileProvider declared in the
            // manifest.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", path);
            // Lets the receiving installer read the content URI, which it has no access to
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Orders dotted numeric versions segment by segment, e.g. "1.10" vs "1.9" compares 10 with 9
     * and returns 1. Null sorts lowest, and v1 is checked first, so two nulls give -1.
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null) {
            return -1;
        }
        if (v2 == null) {
            return 1;
        }

        if (v1.equals(v2)) {
            return 0;
        }

        // The dot is escaped because split takes a regular expression.
        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");
        int index = 0;

        final int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;

        while (index < minLen) {
            int a;
            try {
                a = Integer.valueOf(version1Array[index]);
            } catch (Exception e) {
                // A non-numeric segment in v1 returns -1 before v2's segment is even parsed.
                return -1;
            }

            int b;
            try {
                b = Integer.valueOf(version2Array[index]);
            } catch (Exception e) {
                return 1;
            }

            diff = a - b;
            if (diff != 0) {
                break;
            }
            index++;
        }

        // When every shared segment matches, the longer version is greater, and the raw length
        // difference is returned: "1.2" vs "1.2.0" gives 2 - 3 = -1, while "1" vs "1.0.0" gives
        // -2, so callers should test only the sign.
        if (diff == 0) {
            return version1Array.length - version2Array.length;
        }

        if (diff > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    // 通过反射调用 ClipboardUIManager.getInstance(context)
    public static void initClipboardUiManager(Context context) {
        try {
            // The class is looked up by name, so devices that lack it land in the catch below.
            Class clipboardUiManagerClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method getInstanceMethod = clipboardUiManagerClass.getDeclaredMethod("getInstance", Context.class);
            if (!getInstanceMethod.isAccessible()) {
                getInstanceMethod.setAccessible(true);
            }
            // The receiver is null because getInstance is invoked as a static method.
            getInstanceMethod.invoke(null, context);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Builds "<ANDROID_ID>_<brand>_<board>"; if the id is empty the result starts with "_", and if
     * anything throws the preset fallback string is returned.
     */
    public static String getDeviceId() {
        String limitDeviceId = "00000000000000000000";
        try {
            String id = Settings.Secure.getString(AlimeiSdkProxy.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(id)) {
                builder.append(id);
            }
            builder.append("_").append(Build.BRAND).append("_").append(Build.BOARD);
            limitDeviceId = builder.toString();
        } catch (Throwable e) {
            // ignored
        }

        return limitDeviceId;
    }

    public static String getSystemVersion() {
        return "Android/" + Build.VERSION.RELEASE;
    }

    /**
     * Returns the package name as reported by PackageManager for this context's own package, or
     * null if the lookup fails.
     */
    public static final String getPackageName2(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.verbose(TAG, "getPackageVersionName fail");
        }
        return null;
    }

    /**
     * Unlike getAppVersionName, this returns null on failure and also catches non-NameNotFound
     * errors.
     */
    public static final String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.verbose(TAG, "getPackageVersionName fail");
        }
        return null;
    }

    /**
     * Returns null only for a null context; getLine1Number requires phone permissions, and a
     * SecurityException from it is not caught here.
     */
    public static String getPhoneNumber(Context context){

        if(context==null){
            return null;
        }

        Context appContext = context.getApplicationContext();
        TelephonyManager  manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }

    /**
     * Reads the current process's command line from procfs; on any exception, including an empty
     * file making readLine return null, the result is null.
     */
    public static String getProcessName() {
        File mCmdlineFile;
        BufferedReader mBufferReader;
        String mProcessName = null;
        try {
            mCmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            mBufferReader = new BufferedReader(new FileReader(mCmdlineFile));
            // trim removes every leading and trailing character at or below U+0020, which includes
            // the NUL padding procfs may leave.
            mProcessName = mBufferReader.readLine().trim();
            mBufferReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProcessName;
    }

    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        // The app's stored language setting, when the setting API is available, overrides the
        // system default locale.
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            locale = LanguageUtil.parseLocale(settingApi.queryLanguage());
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese is split by script: country CN gives "zh-Hans", any other country, including
        // none, gives "zh-Hant".
        if("zh".equalsIgnoreCase(language)) {
            if("cn".equalsIgnoreCase(country)) {
                return "zh-Hans";
            } else {
                return "zh-Hant";
            }
        } else {
            // Other locales use an underscore separator, e.g. language "en" with country "US"
            // gives "en_US", and "en" alone when no country is set.
            StringBuilder builder = new StringBuilder(language);
            if(!TextUtils.isEmpty(country)) {
                builder.append("_").append(country);
            }
            return builder.toString();
        }
    }

    /**
     * Result looks like "Android/<release> (<brand> <model>;<locale>) App/<ver>
     * AliApp(CLOUDMAIL/<ver>) <package> abi/64 Phone", with brand and model URL-encoded.
     */
    public static String getUserAgent(Context context) {

        if(userAgent != null) {
            return userAgent;
        }

        StringBuilder result = new StringBuilder();
        result.append("Android/").append(Build.VERSION.RELEASE);
        result.append(" (").append(urlEncode(Build.BRAND))
                .append(" ").append(urlEncode(Build.MODEL));
        result.append(";").append(Locale.getDefault().toString());
        String versionName = getAppVersionName(context);
        result.append(") App/").append(versionName);
        result.append(" AliApp(CLOUDMAIL/");
        result.append(versionName).append(") ");
        // A null package name is appended as the text "null".
        result.append(getPackageName2(context));
        try{
            // If the device checks throw, the error is logged and the string is cached without the
            // missing tail.
            result.append(" abi/").append(DeviceUtils.is64BitDevice()?"64":"32");
            //平板、折叠屏和手机分开
            if(FoldDeviceDetector.isLargeScreen(context)){
                // Large-screen is tested before foldable, so a foldable that also counts as
                // large-screen is reported as Pad.
                result.append(" Pad");

            }else if(FoldDeviceDetector.isFoldable(context)){
                result.append(" Fold");

            }else{
                result.append(" Phone");
            }
        }catch (Throwable e){
            Logger2.errorWithThrowable(TAG,e);
        }


        // Cached even when the try block failed partway, so the shorter string is what all later
        // calls get.
        userAgent = result.toString();

        return userAgent;
    }

    /**
     * Returns -1 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
        try {
            String pkName = ctx.getPackageName();
            versionCode = ctx.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Defaults to an empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = "";
        try {
            // ---get the package info---
            String pkName = ctx.getPackageName();
            versionName = ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * 检查包名是否存在
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            // Uses the context from BaseComponent rather than a caller-supplied one.
            PackageManager pm = BaseComponent.getContext().getPackageManager();
            // Scans the full installed-package list linearly; any exception, including a null
            // packageName reaching equals, yields false.
            List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
            if (packageInfo != null) {
                for (int index = 0; index < packageInfo.size(); index++) {
                    String pacakgeNameTemp = packageInfo.get(index).packageName;
                    if (packageName.equals(pacakgeNameTemp)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断应用是否可调试
     */
    public static boolean isDebuggable(Context context) {
        try {
            // Tests the debuggable bit in the application flags; any exception yields false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        // Reads the system setting once, treating a missing value as 0, i.e. disabled; later
        // changes in system settings are not seen.
        if (hapticFeedbackEnabled == null) {
            hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
            return hapticFeedbackEnabled;
        }
        return hapticFeedbackEnabled;
    }

    /**
     * 判断是否部署在中国环境
     */
    public static boolean isChinaLocale() {
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            return false;
        }

        // True only when both language and country match Locale.CHINA, so a Chinese locale for
        // another region returns false.
        Locale chinaLocale = Locale.CHINA;
        return chinaLocale.getLanguage().equals(defaultLocale.getLanguage()) &&
                chinaLocale.getCountry().equals(defaultLocale.getCountry());
    }

    /**
     * Checks run from coarse to fine: the app-wide switch, then the channel group, then each
     * listed channel. Below Android O only the app-wide switch counts.
     */
    public static boolean isNotificationChannelEnabled(Context context, @NonNull String groupId, @NonNull String... channelIds) {
        if (!areNotificationsEnabled2(context)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Group blocking is only checked from Android P, where
            // NotificationChannelGroup.isBlocked exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                List<NotificationChannelGroup> groupList = notificationManager.getNotificationChannelGroups();
                Log.e(TAG, "groupList: " + groupList);
                for (NotificationChannelGroup group : groupList) {
                    if (TextUtils.equals(group.getId(), groupId) && group.isBlocked()) {
                        return false;
                    }
                }
            }

            Log.e(TAG, "notificationChannels: " + notificationManager.getNotificationChannels());
            // Channel ids that do not exist return null and are skipped, so they never disable the
            // result; with no ids given only the app and group checks apply.
            for (String id : channelIds) {
                NotificationChannel channel = notificationManager.getNotificationChannel(id);
                if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }

        }
        return true;
    }

    public static void openNotificationSettings(final Activity activity) {
        // Returns early when ViewUtils2.isActivityFinished reports true for the activity.
        if (ViewUtils2.isActivityFinished(activity)) {
            return;
        }

        try {
            Intent intent = new Intent();
            // From Android O the package goes in Settings.EXTRA_APP_PACKAGE; older releases read
            // the "app_package" and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());

            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }

            activity.startActivity(intent);
        } catch (Throwable e) {
            Logger2.errorWithThrowable(TAG, e);
        }
    }

    public static void openSystemSettings(Context context) {
        Logger2.warn(TAG, "openSystemSettingPage");
        // A null context is only logged; launch failures are logged and not rethrown.
        if (context != null) {
            try {
                Intent settingIntent = new Intent("android.settings.SETTINGS");
                if (!(context instanceof Activity)) {
                    // 非Activity类型的Context调用startActivity需要设置FLAG_ACTIVITY_NEW_TASK
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(settingIntent);
            } catch (Throwable throwable) {
                Logger2.error(TAG, "openSystemSettingPage exection", throwable);
            }
        } else {
            Logger2.verbose(TAG, "openSystemSettingPage fail for context null.");
        }
    }

    /**
     * Works only with an Activity, since the screen is opened with startActivityForResult and
     * switchResultCode comes back in onActivityResult; below Android O nothing happens.
     */
    public static void openUnknownSourcesSettings(Context context,int switchResultCode) {
        if(context == null) {
            return;
        }
        if(!(context instanceof Activity)) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "package:" URI points the screen at this app's own install-unknown-apps
            // permission.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            ((Activity) context).startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri),switchResultCode);
        }
    }

    /**
     * Encodes for URL form use, so a space becomes "+", e.g. "Model X" becomes "Model+X"; null
     * gives null.
     */
    public static String urlEncode(String val) {
        if(val == null) return null;

        try {
            return URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return val;
        }
    }

    /**
     * Reports the app-wide notification switch through the compat library, which works on every
     * API level.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        return managerCompat.areNotificationsEnabled();
    }

    /**
     * 将name、"@"、客户端名称、"android"和后缀拼接成字符串
     */
    public static String buildMailAddress(String mailName, String domainSuffix) {
        // The client name comes from the service registered on BaseComponent, so that service must
        // be available before this is called.
        return StringUtils2.concatStrings(mailName, "@", BaseComponent.getService().getClientName()
                , "android", domainSuffix);
    }

}

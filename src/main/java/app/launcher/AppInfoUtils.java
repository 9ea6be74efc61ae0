/*
 * Gathers app, device and account facts as strings, mostly from the SDK or registry context and
 * android.os.Build, and getBaseParams combines them all into one map of common parameters. Each
 * method first checks the shared $ipChange hook and, when AndroidInstantRuntime.support accepts it
 * for that method's key, returns the forwarded result instead of running its own body. getUid and
 * getBaseParams both depend on getAccountName, whose failure becomes an empty string rather than
 * an exception.
 */
package app.launcher;

import android.os.Build;

import androidx.annotation.NonNull;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.cloudmail.R;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;
import app.util4.NetworkUtils2;
import app.util2.AppUtils;
import app.util2.LanguageUtil;
import app.util4.StringUtils2;
import app.context2.ArtifactRegistry;
import app.account4.AlimeiSdkProxy;

import java.util.HashMap;
import java.util.Map;

public class AppInfoUtils {
    /**
     * Shared redirect hook checked at the top of every method here; while it is null or
     * unsupported for a key, the method's own body runs.
     */
    private static transient IpChange $ipChange;

    public static String getAccountName() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1240726495")) {
            return (String) iPatchRedirect.ipc$dispatch("-1240726495", new Object[0]);
        }
        // Any Throwable from the account API is logged and replaced by an empty string, so getUid
        // and getBaseParams still get a non-null name.
        try {
            return AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
        }
        catch (Throwable throwable) {
            Logger2.errorWithThrowable("AppInfoUtils", throwable);
            return "";
        }
    }

    /**
     * Builds a new map on every call; only the account lookup is guarded, so an exception from any
     * other getter propagates to the caller.
     */
    @NonNull
    public static Map<String, String> getBaseParams() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-185007238")) {
            return (Map) iPatchRedirect.ipc$dispatch("-185007238", new Object[0]);
        }
        HashMap hashMap = new HashMap();
        // Stored as decimal text of the long from getUid, so a negative hash keeps its leading
        // minus sign.
        hashMap.put("uid", String.valueOf(AppInfoUtils.getUid()));
        hashMap.put("sdUid", AppInfoUtils.getAccountName());
        hashMap.put("os", AppInfoUtils.getOsName());
        hashMap.put("osVersion", AppInfoUtils.getOsVersion());
        hashMap.put("model", AppInfoUtils.getModel());
        hashMap.put("language", AppInfoUtils.getLanguage());
        hashMap.put("appId", AppInfoUtils.getAppId());
        hashMap.put("net", AppInfoUtils.getNetworkType());
        // Taken at the moment of the call, in epoch milliseconds, so two maps built back to back
        // can differ here.
        hashMap.put("localTime", String.valueOf(System.currentTimeMillis()));
        hashMap.put("appVersion", AppInfoUtils.getAppVersion());
        // Fixed value, unlike the other entries, which are read at call time.
        hashMap.put("sourceName", "Alimei");
        hashMap.put("ua", AppInfoUtils.getUserAgent());
        return hashMap;
    }

    /**
     * String.hashCode yields an int that is widened to long, so the result stays within int range
     * and may be negative. For example, account name "a" gives 97, and different names can share a
     * value.
     */
    public static long getUid() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1456640165")) {
            return (Long) iPatchRedirect.ipc$dispatch("-1456640165", new Object[0]);
        }
        return AppInfoUtils.getAccountName().hashCode();
    }

    public static String getAppId() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1337313947")) {
            return (String) iPatchRedirect.ipc$dispatch("-1337313947", new Object[0]);
        }
        // Appends the literal "@android" to the resource app key; a key "k" would give
        // "k@android".
        return StringUtils2.concatStrings(AppInfoUtils.getAppKey(), "@android");
    }

    public static String getAppKey() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-705865589")) {
            return (String) iPatchRedirect.ipc$dispatch("-705865589", new Object[0]);
        }
        // The key is read from a string resource through the AliMailSDK context.
        return AliMailSDK.getContext().getString(R.string.tbs_appKey);
    }

    public static String getAppVersion() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-1244264444")) {
            return (String) iPatchRedirect.ipc$dispatch("-1244264444", new Object[0]);
        }
        return AppUtils.getVersionName(AliMailSDK.getContext());
    }

    public static String getLanguage() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "434193893")) {
            return (String) iPatchRedirect.ipc$dispatch("434193893", new Object[0]);
        }
        return LanguageUtil.getLanguageTag(AliMailSDK.getContext());
    }

    public static String getNetworkType() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1495465268")) {
            return (String) iPatchRedirect.ipc$dispatch("1495465268", new Object[0]);
        }
        // Uses the ArtifactRegistry context, as getUserAgent does, while the app key, version and
        // language use the AliMailSDK context.
        return NetworkUtils2.getNetworkType(ArtifactRegistry.getContext());
    }

    public static String getOsName() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-804615215")) {
            return (String) iPatchRedirect.ipc$dispatch("-804615215", new Object[0]);
        }
        // Constant, whatever the device reports.
        return "ANDROID";
    }

    public static String getModel() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "600512526")) {
            return (String) iPatchRedirect.ipc$dispatch("600512526", new Object[0]);
        }
        // Read directly from Build, so it is the same value for the whole process lifetime.
        return Build.MODEL;
    }

    public static String getOsVersion() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-400978499")) {
            return (String) iPatchRedirect.ipc$dispatch("-400978499", new Object[0]);
        }
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "342599801")) {
            return (String) iPatchRedirect.ipc$dispatch("342599801", new Object[0]);
        }
        return AppUtils.getUserAgent(ArtifactRegistry.getContext());
    }
}

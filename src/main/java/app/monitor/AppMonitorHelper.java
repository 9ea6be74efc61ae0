/*
 * Connects the app to the UT analytics, AppMonitor statistics and Motu crash-reporting SDKs
 * through static methods. init sets them up in a fixed order: UT analytics receives an application
 * callback object, then AppMonitor logging is switched on, then the crash reporter is configured
 * and enabled. The register and commit methods forward to AppMonitor only when the context from
 * MailFacade is not debuggable, so debug builds neither register points nor send stats. Each
 * method first checks a static $ipChange hook and, when AndroidInstantRuntime.support accepts it
 * for that method's string key, passes its arguments to ipc$dispatch instead of running its own
 * body.
 */
package app.monitor;

import android.app.Application;
import android.content.Context;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import app.util2.AppUtils;
import app.account4.MailFacade;
import runtime.AppRuntime;

import java.util.HashMap;

public class AppMonitorHelper {
    /**
     * Not assigned in this class, so it holds null unless set from outside; while support rejects
     * it for a key, each method runs the body written here.
     */
    private static transient IpChange $ipChange;
    private static HashMap<String, Object> extras = new HashMap<>();
    private static String channel = "Alimei";
    private static String bizName = "common";

    // Stats are only committed when the app is not debuggable.
    public static void commitStat(String module, String monitorPoint, DimensionValueSet dvs, MeasureValueSet mvs) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "651849847")) {
            // The debuggable check is made again on every call rather than cached. In a debuggable
            // build the commit is dropped without any error or return value, so callers cannot
            // tell whether a stat was sent.
            if (!AppUtils.isDebuggable(MailFacade.getContext())) {
                AppMonitor.Stat.commit(module, monitorPoint, dvs, mvs);
            }
        } else {
            // The four arguments are boxed into an array in the same order as the parameters.
            ipChange.ipc$dispatch("651849847", new Object[]{module, monitorPoint, dvs, mvs});
        }
    }

    /**
     * Needs the Application object as context, because initUTAnalytics casts it to Application;
     * the version argument reaches initUTAnalytics as its appKey parameter.
     */
    public static void init(Context context, String channel2, String bizName2, String version) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1320755087")) {
            // UT analytics is set up before logging and crash reporting, and the crash reporter
            // comes last.
            initUTAnalytics(context, channel2, bizName2, version);
            setupLog(context, channel2, bizName2, version);
            initCrashReporter(context, channel2, bizName2);
        } else {
            ipChange.ipc$dispatch("1320755087", new Object[]{context, channel2, bizName2, version});
        }
    }

    private static void initCrashReporter(Context context, String channel2, String bizName2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "436641508")) {
            ipChange.ipc$dispatch("436641508", new Object[]{context, channel2, bizName2});
            return;
        }
        ReporterConfigure configure = new ReporterConfigure();
        // Debug output is off, but system, radio and events logs are dumped. ANRs are caught on
        // the main thread only, and stacks of all threads are dumped.
        configure.setEnableDebug(false);
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);
        // Deduplication has no setter here, so it is turned off through the public field.
        configure.enableDeduplication = false;
        // The app id is bizName2 with "@android" appended, e.g. "common" gives "common@android".
        // The version is the package version name read through AppUtils, not the version passed to
        // init. No extra parameter map is given.
        MotuCrashReporter.getInstance().enable(context, bizName2 + "@android", bizName2, AppUtils.getAppVersionName(context), channel2, null, configure);
        // Lifecycle callbacks are registered only after enable has received the configuration.
        MotuCrashReporter.getInstance().registerLifeCallbacks(context);
    }

    private static void initUTAnalytics(final Context context, final String channel2, final String bizName2, String appKey) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1104851872")) {
            ipChange.ipc$dispatch("-1104851872", new Object[]{context, channel2, bizName2, appKey});
            return;
        }
        // The cast fails with ClassCastException if the context is an Activity or another
        // non-Application context. The anonymous callbacks keep context, channel2 and bizName2 and
        // read them whenever UT asks.
        UTAnalytics.getInstance().setAppApplicationInstance((Application) context, new IUTApplication() {
            private static transient IpChange $ipChange;

            @Override
            public String getUTAppVersion() {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "133579836")) {
                    // The version name is looked up on every call, not stored.
                    return AppUtils.getAppVersionName(context);
                }
                return (String) ipChange.ipc$dispatch("133579836", new Object[]{this});
            }

            @Override
            public String getUTChannel() {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-485326572")) {
                    return channel2;
                }
                return (String) ipChange.ipc$dispatch("-485326572", new Object[]{this});
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                IpChange ipChange = $ipChange;
                if (!AndroidInstantRuntime.support(ipChange, "-103239989")) {
                    // A new authentication object keyed on bizName2 is created for each request
                    // from UT.
                    return new UTSecuritySDKRequestAuthentication(bizName2);
                }
                return (IUTRequestAuthentication) ipChange.ipc$dispatch("-103239989", new Object[]{this});
            }

            @Override
            public boolean isUTLogEnable() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1901407638")) {
                    return ((Boolean) ipChange.ipc$dispatch("1901407638", new Object[]{this})).booleanValue();
                }
                // UT logging is on exactly when the app is debuggable, the opposite of the gating
                // on AppMonitor stats.
                return AppUtils.isDebuggable(context);
            }

            @Override
            public boolean isAliyunOsSystem() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-330204435")) {
                    return ((Boolean) ipChange.ipc$dispatch("-330204435", new Object[]{this})).booleanValue();
                }
                return false;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1763409416")) {
                    return ((Boolean) ipChange.ipc$dispatch("-1763409416", new Object[]{this})).booleanValue();
                }
                // Returning true asks UT to disable its own crash handler, so crash capture is
                // left to the Motu reporter that init sets up next.
                return true;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1623164027")) {
                    return (IUTCrashCaughtListner) ipChange.ipc$dispatch("1623164027", new Object[]{this});
                }
                // No crash listener is supplied, which fits the disabled UT crash handler.
                return null;
            }
        });
        // Runs only after the UT application instance has been set.
        AppRuntime.getInstance().setEnabled(true);
    }

    public static void registerMeasures(String module, String monitorPoint, MeasureSet set) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-999444780")) {
            // Registration uses the same debuggable check as commitStat, so in debug builds points
            // are neither registered nor committed.
            if (!AppUtils.isDebuggable(MailFacade.getContext())) {
                AppMonitor.register(module, monitorPoint, set);
            }
        } else {
            ipChange.ipc$dispatch("-999444780", new Object[]{module, monitorPoint, set});
        }
    }

    public static void registerMeasureDimension(String module, String monitorPoint, MeasureSet ms, DimensionSet ds) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1174467232")) {
            if (!AppUtils.isDebuggable(MailFacade.getContext())) {
                // The measure set and dimension set are registered together under one module and
                // point name; commits must use the same names.
                AppMonitor.register(module, monitorPoint, ms, ds);
            }
        } else {
            ipChange.ipc$dispatch("-1174467232", new Object[]{module, monitorPoint, ms, ds});
        }
    }

    private static void setupLog(Context context, String channel2, String bizName2, String version) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1319060078")) {
            ipChange.ipc$dispatch("-1319060078", new Object[]{context, channel2, bizName2, version});
        } else {
            // Turned on whatever the build type, and none of the parameters are used.
            AppMonitor.enableLog(true);
        }
    }
}

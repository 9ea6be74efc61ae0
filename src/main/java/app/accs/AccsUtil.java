/*
 * Static helpers around the "default" ACCS client. One picks an environment index, and the other
 * two bind or unbind the user, turning any failure into a verbose log and a monitor report instead
 * of throwing. Each helper defers to the $ipChange hook when the hook claims that method's key.
 */
package app.accs;

import android.content.Context;

import com.alibaba.alimei.lanucher.activity.EnvironmentSettingActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.taobao.accs.ACCSClient;

import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.monitor.MailPerfMonitor;

public class AccsUtil {
    private static transient IpChange $ipChange;

    // Environment index for ACCS, derived from the environment chosen in the settings screen
    public static int getAccsEnvType(Context context) {
        IpChange ipChange = $ipChange;
        // In third mode the result is always 0. Otherwise release gives 1, online gives 0 and any
        // other environment gives 2. Release is tested before online, so an environment that
        // passes both checks yields 1.
        return AndroidInstantRuntime.support(ipChange, "-375740664") ? (Integer) ipChange.ipc$dispatch("-375740664", new Object[]{context}) : !ArtifactRegistry.isModeThird() ? EnvironmentSettingActivity.isReleaseEnv(context) ? 1 : EnvironmentSettingActivity.isOnlineEnv(context) ? 0 : 2 : 0;
    }

    public static void bindUser2(String alimeiUserId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1786904294")) {
            ipChange.ipc$dispatch("-1786904294", new Object[]{alimeiUserId});
        } else {
            // Exceptions are swallowed here. The report tag "p1" separates bind failures from
            // unbind failures ("p2"), and only the exception's class name is sent.
            try {
                ACCSClient.getAccsClient("default").bindUser(alimeiUserId);
            } catch (Exception e) {
                // String.valueOf keeps a null exception message printable as "null" rather than
                // failing inside the handler.
                Logger2.verbose("AccsUtil", "bindUser err ".concat(String.valueOf(e.getMessage())));
                MailPerfMonitor.reportException("p1", e.getClass().toString());
            }
        }
    }

    public static void unbindUser2() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1448837545")) {
            ipChange.ipc$dispatch("-1448837545", new Object[0]);
        } else {
            try {
                ACCSClient.getAccsClient("default").unbindUser();
            } catch (Exception e) {
                Logger2.verbose("AccsUtil", "unbindUser err ".concat(String.valueOf(e.getMessage())));
                MailPerfMonitor.reportException("p2", e.getClass().toString());
            }
        }
    }
}

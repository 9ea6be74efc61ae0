/*
 * Decides whether a task is intensive from its sampled stack statistics and remembers positive
 * verdicts in preferences. Verdicts are keyed by a signature of the task's message string. The
 * store name includes a digest of the app version, so verdicts are kept per version.
 */
package landanor.detect;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.data.StackInfo;
import com.alibaba.android.dingtalk.anrcanary.data.TaskInfo;

import stacktrace.StringHasher;
import utils.PreferenceUtils;
import hash.HashUtils;
import landanor.AnrConfig;
import utils.AnrUtils;

public class IntensiveTaskHelper {

    /**
     * Needs at least the configured minimum of stack samples; after that, either normalized depth
     * or normalized duration below the threshold is enough.
     */
    static boolean isIntensiveTask(@Nullable TaskInfo taskInfo,
                                     @Nullable StackInfo stackInfo) {
        if(taskInfo == null || stackInfo == null) {
            return false;
        }

        if(stackInfo.getStackCount() < AnrConfig.getMinStackCount()) {
            return false;
        }

        float threshold = AnrConfig.getIntensiveThreshold();
        return stackInfo.getNormalizeDeep() < threshold
                || stackInfo.getNormalizeDuration() < threshold;
    }

    public static boolean hasIntensiveTask(@Nullable String messageStr) {
        if(TextUtils.isEmpty(messageStr)) {
            return false;
        }

        String signature = StringHasher.getSignature(messageStr);
        return PreferenceUtils.getBoolean(getPreferenceKey(), signature);
    }

    /**
     * Clears the store under the current version's key when the app version changed.
     */
    public static void clearOldPreferences() {
        if(AnrUtils.isAppVersionChanged()) {
            PreferenceUtils.clear(getPreferenceKey());
            if(AnrUtils.isLogEnabled()) {
                ACLog.errorIfEnabled("IntensiveTask, remove all preference, for app version change");
            }
        }
    }

    /**
     * A stored verdict wins without re-evaluation. Only true is ever written, so a task judged not
     * intensive is evaluated again on each call.
     */
    public static boolean checkIntensiveTask(TaskInfo taskInfo, StackInfo stackInfo) {
        String signature = StringHasher.getSignature(taskInfo.getMessageStr());

        String preferenceKey = getPreferenceKey();
        if(PreferenceUtils.getBoolean(preferenceKey, signature)) {
            return true;
        }

        if(!isIntensiveTask(taskInfo, stackInfo)) {
            return false;
        }

        PreferenceUtils.putBoolean(preferenceKey, signature, true);
        if(AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled("newIntensiveTask, signature = " + signature);
        }
        return true;
    }

    static String getPreferenceKey() {
        return "ACIntensiveTask_" + HashUtils.digest(AnrConfig.getAppVersion());
    }

}

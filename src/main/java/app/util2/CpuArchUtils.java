/*
 * Decides whether the app runs as 64-bit and reports the result as BIT64, BTT32 or -1 for unknown.
 * getBitness tries detectors in a fixed order: Process.is64Bit, the two AbiUtils probes, the name
 * of the native library directory, and finally the ABIs packaged in the APK. It keeps the first
 * answer other than -1 and caches it in sArch. getCpuBits falls back to the device's primary ABI,
 * which is cached separately in sArch2. Abi64Utils supplies the APK scan and the fake-device
 * check, and BaseComponent supplies the context when no Application is passed.
 */
package app.util2;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mail.base.BaseComponent;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.util.Set;

import app.log4.Logger2;
import app.util4.StringUtils2;

@SuppressWarnings("all")
public class CpuArchUtils {
    private static transient IpChange $ipChange;

    private static final String TAG = "CpuArchUtils";
    /**
     * Cached result of getBitness. NONE means it has not been computed yet; once set, it holds
     * BIT64, BTT32 or -1, and the detector chain is not run again.
     */
    private static int sArch;
    /**
     * Cached result of getBitnessFromAbi, using the same convention that NONE means unset.
     */
    private static int sArch2;

    private static final int NONE = 0;
    private static final int BIT64 = 8;
    private static final int BTT32 = 7;

    /**
     * Uses the given Application, or BaseComponent.getContext() when app is null, and returns null
     * only when neither yields a context.
     */
    @Nullable
    private static ApplicationInfo getAppInfo(@Nullable Application app) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-730768026")) {
            return (ApplicationInfo) $ipChange.ipc$dispatch("-730768026", new Object[]{app});
        }
        Context context = app;
        if (app == null) {
            context = BaseComponent.getContext();
        }
        return context == null ? null : context.getApplicationInfo();
    }

    /**
     * A BIT64 result from getBitness wins. Any other result, including BTT32 or -1, is replaced by
     * the primary-ABI answer. So a process whose native directory reads as 32-bit, on a device
     * whose first ABI is 64-bit, still yields BIT64.
     */
    public static int getCpuBits() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "563162293")) {
            return (Integer) $ipChange.ipc$dispatch("563162293", new Object[0]);
        }
        if (getBitness() == BIT64) {
            return BIT64;
        } else {
            return getBitnessFromAbi();
        }
    }

    /**
     * 检测apk中是否有64位的so库
     */
    public static int hasNative64BitLib() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-1130919404")) {
            return (Integer) $ipChange.ipc$dispatch("-1130919404", new Object[0]);
        }
        // Returning -1 here lets getBitness fall through to its final default.
        ApplicationInfo appInfo = getAppInfo(null);
        if (appInfo == null) {
            return -1;
        }
        Set<String> libAbis = getApkAbis(appInfo);
        // The APK has already been scanned at this point, so the shared ABI cache in Abi64Utils is
        // filled even when this device check answers BTT32.
        if (Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            // 设备是32位设备
            return BTT32;
        }
        if (libAbis.isEmpty()) {
            // apk中没有lib
            return BIT64;
        }
        // One matching 64-bit ABI directory is enough for BIT64. For example, {armeabi-v7a,
        // x86_64} gives BIT64 through x86_64, while {armeabi-v7a} alone gives BTT32.
        for (String libAbi : libAbis) {
            if ("arm64-v8a".endsWith(libAbi) || "x86_64".equals(libAbi) || "mips64".equals(libAbi)) {
                return BIT64;
            }
        }
        return BTT32;
    }

    /**
     * Judges by the last path component of nativeLibraryDir. A name starting with arm64, x86_64 or
     * mips64, ignoring case, gives BIT64. Any other existing directory gives BTT32; for example, a
     * directory named arm yields BTT32. Returns -1 when the info, the path or the directory is
     * missing.
     */
    public static int getBitnessFromNativeDir(@Nullable Application app) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1080860430")) {
            return (Integer) $ipChange.ipc$dispatch("1080860430", new Object[]{app});
        }
        ApplicationInfo info = getAppInfo(app);
        if (info == null) {
            return -1;
        }
        String nativeLibDir = info.nativeLibraryDir;
        if (TextUtils.isEmpty(nativeLibDir)) {
            return -1;
        }
        File nativeLibraryDir = new File(nativeLibDir);
        if (nativeLibraryDir.isDirectory() == false) {
            return -1;
        }
        String dirName = nativeLibraryDir.getName();
        if (TextUtils.isEmpty(dirName)) {
            return -1;
        }
        String lowerDirName = dirName.toLowerCase();
        return lowerDirName.startsWith("arm64") || lowerDirName.startsWith("x86_64") || lowerDirName.startsWith("mips64") ? BIT64 : BTT32;
    }

    /**
     * Classifies only the first entry of Build.SUPPORTED_ABIS. The 64-bit prefixes are tested
     * first, so x86_64 is never caught by the x86 prefix. An empty entry or an unrecognized prefix
     * gives -1, and a null or empty array gives BTT32. Every outcome, including -1, is cached in
     * sArch2, so later calls never re-read the ABI list.
     */
    public static int getBitnessFromAbi() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "794825095")) {
            return (Integer) $ipChange.ipc$dispatch("794825095", new Object[0]);
        }
        if (sArch2 != NONE) {
            return sArch2;
        }
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            String abi = Build.SUPPORTED_ABIS[0];
            if (TextUtils.isEmpty(abi)) {
                sArch2 = -1;
                return -1;
            }
            if (abi.toLowerCase().startsWith("arm64") || abi.toLowerCase().startsWith("x86_64") || abi.toLowerCase().startsWith("mips64")) {
                sArch2 = BIT64;
            } else if (abi.toLowerCase().startsWith("armeabi") || abi.toLowerCase().startsWith("armeabi-v7a") || abi.toLowerCase().startsWith("x86")) {
                sArch2 = BTT32;
            } else {
                sArch2 = -1;
            }
        } else {
            sArch2 = BTT32;
        }

        return sArch2;
    }

    public static int getBitness() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-1431283605")) {
            return (Integer) $ipChange.ipc$dispatch("-1431283605", new Object[0]);
        }
        if (sArch != NONE) {
            return sArch;
        }

        int cause;
        cause = getBitnessFromIs64Bit();
        // Only an answer other than -1 is kept, and each following NONE check skips the remaining
        // detectors once one has answered. A BTT32 from the directory check therefore stops the
        // chain before the APK scan.
        if (cause != -1) {
            sArch = cause;
        }

        if (sArch == NONE) {
            cause = getBitnessFromProbeA();
            if (cause != -1) {
                sArch = cause;
            }
        }

        if (sArch == NONE) {
            cause = getBitnessFromProbeB();
            if (cause != -1) {
                sArch = cause;
            }
        }

        if (sArch == NONE) {
            cause = getBitnessFromDefaultDir();
            if (cause != -1) {
                sArch = cause;
            }
        }

        if (sArch == NONE) {
            cause = hasNative64BitLib();
            if (cause != -1) {
                sArch = cause;
            }
        }

        // When every detector returns -1, -1 is cached so the chain is not repeated.
        if (sArch == NONE) {
            sArch = -1;
        }

        return sArch;
    }

    // Android 6.0+ 有可用接口Process.is64Bit()
    public static int getBitnessFromIs64Bit() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-87875935")) {
            return (Integer) $ipChange.ipc$dispatch("-87875935", new Object[0]);
        }
        // A 32-bit process also leaves -1 rather than BTT32, so this detector can only confirm
        // 64-bit. A thrown error is logged at verbose level and also leaves -1.
        int cause = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Process.is64Bit()) {
                    cause = BIT64;
                }
            } catch (Throwable tr) {
                Logger2.verbose(TAG, StringUtils2.concatStrings("get is64Bit error,", Log.getStackTraceString(tr)));
            }
        }
        return cause;
    }

    // 探针法A
    public static int getBitnessFromProbeA() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-1209904155")) {
            return (Integer) $ipChange.ipc$dispatch("-1209904155", new Object[0]);
        }
        // A null answer and a false answer from AbiUtils.isArt64Bit both map to -1, so this probe
        // never reports 32-bit.
        int cause = -1;
        Boolean is64Bit = AbiUtils.isArt64Bit();
        if (is64Bit != null && is64Bit) {
            cause = BIT64;
        }
        return cause;
    }

    // 探针法B
    public static int getBitnessFromProbeB() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-185359654")) {
            return (Integer) $ipChange.ipc$dispatch("-185359654", new Object[0]);
        }
        // Maps AbiUtils.isAddressSize64 the same way: only a true result gives BIT64.
        int cause = -1;
        Boolean is64Bit = AbiUtils.isAddressSize64();
        if (is64Bit != null && is64Bit) {
            cause = BIT64;
        }
        return cause;
    }

    /**
     * 一些特殊的机型
     */
    public static boolean isFake64BitDevice() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "960469054")) {
            return (Boolean) $ipChange.ipc$dispatch("960469054", new Object[0]);
        }
        // The built-in models return true. Otherwise the stored list is checked.
        if (Abi64Utils.isKnownFakeModel()) {
            return true;
        }

        // isFakeDevice repeats the built-in model check, then reads the stored list. If
        // BaseComponent has no context, this returns false.
        return Abi64Utils.isFakeDevice(BaseComponent.getContext());
    }

    /**
     * Delegates to Abi64Utils.getApkLibAbis, so the first ApplicationInfo scanned is cached and
     * reused for every later call.
     */
    @NonNull
    public static Set<String> getApkAbis(@NonNull ApplicationInfo appInfo) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "38109754")) {
            return (Set) $ipChange.ipc$dispatch("38109754", new Object[]{appInfo});
        }
        return Abi64Utils.getApkLibAbis(appInfo);
    }

    /**
     * Passing a null Application makes getAppInfo fall back to BaseComponent.getContext().
     */
    public static int getBitnessFromDefaultDir() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1396280375")) {
            return (Integer) $ipChange.ipc$dispatch("1396280375", new Object[0]);
        }
        Application app = null;
        return getBitnessFromNativeDir(app);
    }
}

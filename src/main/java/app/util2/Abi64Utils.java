/*
 * Reports which ABIs the device supports, which ABI directories the installed APK and its splits
 * ship under lib/, whether the current process runs 64-bit, and whether the device model is
 * flagged either by a built-in check or by a comma-separated list kept in SharedPreferences.
 * getApkLibAbis and getSupportedAbis keep their sets in static fields, so later calls return the
 * same instance without rescanning. On older releases is64BitRuntime falls back to a reflective
 * library lookup and then to the primary ABI. Every public method first offers the call to
 * $ipChange; when it is set and reports support for the method's key, its result is returned
 * instead.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.context2.ArtifactRegistry;

@SuppressWarnings("all")
public class Abi64Utils {
    private static transient IpChange $ipChange;

    // SharedPreferences中存储伪64位机型列表的key
    public static String FAKE_64_BIT_KEY = "fake_64_bit_devices";

    /**
     * Set only when Build.SUPPORTED_ABIS is non-null and non-empty; otherwise each call builds and
     * returns a fresh empty set.
     */
    private static Set<String> supportedAbisCache;
    /**
     * Set after the first scan of getApkLibAbis and never cleared, so any ApplicationInfo passed
     * on later calls is ignored.
     */
    private static Set<String> apkLibAbisCache;

    /**
     * Collects the name of the immediate parent directory of every entry whose parent path starts
     * with lib/, across the base APK and all splits. For example, lib/x86_64/libx.so adds x86_64,
     * and lib/x86_64/sub/liby.so adds sub. A top-level lib/libz.so adds nothing, because its
     * parent path lib does not start with lib/. The returned set is the cached instance shared
     * with every caller.
     */
    @NonNull
    public static Set<String> getApkLibAbis(@NonNull ApplicationInfo info) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-243783024")) {
            return (Set) $ipChange.ipc$dispatch("-243783024", new Object[]{info});
        }
        if (apkLibAbisCache != null) {
            return apkLibAbisCache;
        }
        // A set drops the duplicate if sourceDir also appears among the splits.
        Set<String> apkFilePathList = new HashSet<>();
        apkFilePathList.add(info.sourceDir);
        if (null != info.splitSourceDirs) {
            apkFilePathList.addAll(Arrays.asList(info.splitSourceDirs));
        }

        Set<String> libAbis = new HashSet<>();
        for (String apkPath : apkFilePathList) {
            // A null or empty path, such as a missing sourceDir, is skipped rather than opened.
            if (TextUtils.isEmpty(apkPath)) {
                continue;
            }
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(apkPath);
                Enumeration<?> entries = zipFile.entries();
                if (null == entries)
                    continue;
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String dirPath = entry.getName();
                    // Entry names containing ../ are skipped before they are turned into File
                    // paths.
                    if (TextUtils.isEmpty(dirPath) || dirPath.contains("../")) {
                        continue;
                    }
                    File file = new File(dirPath);
                    File parent = file.getParentFile();
                    // Top-level entries such as classes.dex have no parent directory and are
                    // skipped.
                    if (parent == null || parent.getPath() == null) {
                        continue;
                    }
                    if (parent.getPath().startsWith("lib/")) {
                        String libAbi = parent.getName();
                        if (!libAbis.contains(libAbi)) {
                            libAbis.add(libAbi);
                        }
                    }
                }
            } catch (IOException e) {
                // An unreadable archive is logged and skipped, while ABIs found in the other files
                // are kept, and that partial set is still cached below.
                e.printStackTrace();
            } finally {
                // Runs whether or not reading failed, so each opened archive is closed before the
                // next path is tried.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The result is cached even when it is empty, so an APK without native libraries is not
        // rescanned.
        apkLibAbisCache = libAbis;
        return apkLibAbisCache;
    }

    /**
     * Returns the device ABIs lowercased, with empty entries and duplicates dropped; for example,
     * an entry X86_64 is stored as x86_64. The cached set is shared by all callers.
     */
    @NonNull
    public static Set<String> getSupportedAbis() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-1026868785")) {
            return (Set) $ipChange.ipc$dispatch("-1026868785", new Object[0]);
        }
        if (supportedAbisCache != null) {
            return supportedAbisCache;
        }
        Set<String> abis = new HashSet<>();
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (!TextUtils.isEmpty(abi)) {
                    abi = abi.toLowerCase();
                    if (!abis.contains(abi)) {
                        abis.add(abi);
                    }
                }
            }
            supportedAbisCache = abis;
        }

        return abis;
    }

    /**
     * On API 23 and later, asks Process.is64Bit; earlier releases use isArtLib64, which can in
     * turn fall back to hasArm64Abi.
     */
    public static boolean is64BitRuntime() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "2093071125")) {
            return (Boolean) $ipChange.ipc$dispatch("2093071125", new Object[0]);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Process.is64Bit();
            } else {
                return isArtLib64();
            }
        }
    }

    /**
     * True only when the first, preferred entry of Build.SUPPORTED_ABIS contains arm64; a 64-bit
     * ABI listed later does not count.
     */
    private static boolean hasArm64Abi() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-848391179")) {
            return (Boolean) $ipChange.ipc$dispatch("-848391179", new Object[0]);
        } else {
            String abi = null;
            String[] primaryByXCUtils = Build.SUPPORTED_ABIS;
            if (primaryByXCUtils.length > 0) {
                abi = primaryByXCUtils[0];
            }

            if (abi != null && abi.contains("arm64")) {
                return true;
            }

            return false;
        }
    }

    /**
     * Reflectively calls ClassLoader.findLibrary on the app context's class loader for the library
     * named art, and reports whether the resolved path contains lib64. A null path gives false.
     * Any exception, such as a missing method or a refused call, falls back to hasArm64Abi.
     */
    private static boolean isArtLib64() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1110773507")) {
            return (Boolean) $ipChange.ipc$dispatch("1110773507", new Object[0]);
        } else {
            try {
                Context context = ArtifactRegistry.getContext();
                ClassLoader classLoader = context.getClassLoader();
                Method getLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                Object artPath = getLibraryMethod.invoke(classLoader, "art");
                return artPath != null ? ((String) artPath).contains("lib64") : false;
            } catch (Exception e) {
                return hasArm64Abi();
            }
        }
    }

    /**
     * Checks the built-in models before looking at context, so those models yield true even with a
     * null context. Otherwise it reads the list stored under FAKE_64_BIT_KEY in the
     * PreferenceForAppStart file, the same file saveFakeModels writes.
     */
    public static boolean isFakeDevice(@NonNull Context context) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-136027972")) {
            return (Boolean) $ipChange.ipc$dispatch("-136027972", new Object[]{context});
        } else {
            if (isKnownFakeModel()) {
                return true;
            }
            if (context == null) {
                return false;
            }
            SharedPreferences sp = context.getSharedPreferences("PreferenceForAppStart", Context.MODE_PRIVATE);
            String cacheModels = sp.getString(FAKE_64_BIT_KEY, null);
            if (isModelInList(cacheModels)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Compares Build.MODEL, ignoring case, with two fixed model strings; the negated double
     * condition returns true when either one matches.
     */
    public static boolean isKnownFakeModel() {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "-1504811717")) {
            return (Boolean) $ipChange.ipc$dispatch("-1504811717", new Object[0]);
        } else {
            String model = Build.MODEL;
            return !"MI PAD 2".equalsIgnoreCase(model) && !"OPPO A33m".equalsIgnoreCase(model) ? false : true;
        }
    }

    /**
     * Splits on commas without trimming, so a stored "A, B" holds the item " B", which does not
     * match a model reported as B. Empty items from doubled commas are skipped, and the comparison
     * ignores case.
     */
    public static boolean isModelInList(@Nullable String cacheModels) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "311041312")) {
            return (Boolean) $ipChange.ipc$dispatch("311041312", new Object[]{cacheModels});
        } else {
            if (TextUtils.isEmpty(cacheModels)) {
                return false;
            }
            String[] models = cacheModels.split(",");
            if (models != null && models.length > 0) {
                int length = models.length;

                for (int i = 0; i < length; ++i) {
                    String model = models[i];
                    if (!TextUtils.isEmpty(model) && model.equalsIgnoreCase(Build.MODEL)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Replaces the whole stored list with cacheModels, and a null value removes the entry, per
     * SharedPreferences.Editor.putString. apply writes asynchronously. A null context makes the
     * call do nothing.
     */
    public static void saveFakeModels(@NonNull Context context, String cacheModels) {
        if ($ipChange != null && AndroidInstantRuntime.support($ipChange, "1808197608")) {
            $ipChange.ipc$dispatch("1808197608", new Object[]{context, cacheModels});
        } else if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("PreferenceForAppStart", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(FAKE_64_BIT_KEY, cacheModels);
            editor.apply();
        }
    }
}

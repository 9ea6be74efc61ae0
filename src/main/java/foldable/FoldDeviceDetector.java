/*
 * Decides whether the device is foldable or a large-screen tablet, and caches each answer for the
 * life of the process. isFoldable asks hasFoldFeature first, which runs a chain of checks and
 * stops at the first match: a standard hinge-angle sensor feature, then manufacturer-specific
 * system features, build identifiers and reflective calls into vendor framework classes. If none
 * match, it falls back to the LayoutState held by LayoutStateHolder. isLargeScreen works the same
 * way, with a screen-size test and the state's expanded flag. The size test calls isFoldable, so
 * asking for the large-screen answer also fills the fold cache, and that test never reports a
 * foldable device as large-screen.
 */
package foldable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.lifecycle.LayoutState;
import app.lifecycle.LayoutStateHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description 折叠屏与大屏设备识别
 */
public class FoldDeviceDetector {
    /**
     * Tri-state cache: -1 means not yet computed, 1 means foldable and 0 means not foldable. It is
     * never reset, so later changes to the layout state do not change the answer.
     */
    private static int foldCache = -1;
    /**
     * Same tri-state cache, used by isLargeScreen.
     */
    private static int tabletCache = -1;

    /**
     * Reads a string feature value by reflection: it calls the static getInstance() for the
     * singleton, then getString(key) on that instance. Any throwable, including the class being
     * absent on other devices, is printed and leaves the initial empty string as the result.
     */
    public static String getFloatingFeature(String key) {
        Class aClass;
        String returnResult = "";
        try {
            aClass = Class.forName("com.samsung.android.feature.SemFloatingFeature");
            Method method = aClass.getMethod("getInstance");
            Object floatingFeature = method.invoke(null);
            Method dispatchTouchEvent = aClass.getDeclaredMethod("getString", new Class[]{String.class});
            returnResult = (String) dispatchTouchEvent.invoke(floatingFeature, new Object[]{key});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return returnResult;
    }

    /**
     * Memoized result of the floating-feature fold check; null until the first computation.
     */
    private static Boolean foldTypeFlag;
    private static final String SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD = "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD";

    /**
     * 是否为可折叠设备，结果会被缓存
     */
    public static boolean isFoldable(Context context) {
        // Computed only on the first call; once the cache is filled, the context passed in later
        // calls has no effect.
        if (foldCache == -1) {
            if (hasFoldFeature(context) == false) {
                //根据context state判断
                LayoutState layoutState = LayoutStateHolder.getInstance().getState();
                // When no device check matched, a visible layout state counts as foldable; a
                // missing or invisible state means not foldable.
                if (layoutState != null && layoutState.isVisible()) {
                    foldCache = 1;
                } else {
                    foldCache = 0;
                }
            }else {
                foldCache = 1;
            }
        }
        return foldCache == 1 ? true : false;
    }

    /**
     * Returns on the first check that matches. The reflective checks catch their own failures and
     * report false, so the chain goes on to the next check.
     */
    private static boolean hasFoldFeature(Context context) {
        //android 铰链角度传感器
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) { // api 30 for 'hinge_angle'
            PackageManager packageManagerO=context.getPackageManager();
            if (packageManagerO.hasSystemFeature("android.hardware.sensor.hinge_angle")) {
                return true;
            }
        }

        //华为
        if (FoldDeviceDetector.isHuaweiFold(context)) {
            return true;
        }

        //三星
        if (FoldDeviceDetector.isSamsungFold(context)) {
            return true;
        }

        //荣耀
        if (FoldDeviceDetector.isHonorFold(context)) {
            return true;
        }

        //oppo
        if (FoldDeviceDetector.isOplusFold()) {
            return true;
        }

        //小米
        if (FoldDeviceDetector.isXiaomiFold()) {
            return true;
        }

        if (FoldDeviceDetector.isFtFoldable(context)) {
            return true;
        }

        //google
        if (FoldDeviceDetector.isGooglePixelFold()) {
            return true;
        }

        return false;
    }

    /**
     * Requires the manufacturer match, then either one of two listed device codenames or a model
     * string containing both words checked below.
     */
    private static boolean isGooglePixelFold() {
        if ("Google".equalsIgnoreCase(Build.MANUFACTURER)) {
            String device = Build.DEVICE;
            if ("felix".equalsIgnoreCase(device)
                    || "comet".equalsIgnoreCase(device)) {
                return true;
            }
            String model = Build.MODEL;
            if (model != null && model.contains("Pixel") && model.contains("Fold")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the manufacturer matches and either the vendor posture-sensor feature is declared
     * or the device/model pair is the listed one. A null context returns false before any check.
     */
    private static boolean isHonorFold(Context context) {
        if (context == null) {
            return false;
        }
        if ("HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
            PackageManager packageManagerO = context.getPackageManager();
            if (packageManagerO != null
                    && packageManagerO.hasSystemFeature("com.hihonor.hardware.sensor.posture")) {
                return true;
            } else {
                String deviceId = Build.DEVICE;
                String deviceModel = Build.MODEL;
                if ("HNMGI".equalsIgnoreCase(deviceId) &&
                        ("DIA-AN00".equalsIgnoreCase(deviceModel)||"MGI-AN00".equalsIgnoreCase(deviceModel))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determine if it is a Huawei fold screen
     */
    private static boolean isHuaweiFold(Context context) {
        // Same pattern as the check above: the posture-sensor feature first, then a table of
        // device codes, each with its own allowed models. A model only counts under its own device
        // code, e.g. the device code ending in -C accepts only the models ending in m.
        if (context == null) {
            return false;
        }
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture")) {
                return true;
            } else {
                String deviceId = Build.DEVICE;
                if ("HWTAH".equalsIgnoreCase(deviceId)) {
                    String deviceModel = Build.MODEL;
                    if ("TAH-AN00".equalsIgnoreCase(deviceModel) || "TAH-N29".equalsIgnoreCase(deviceModel)) {
                        return true;
                    }
                }
                if ("HWTAH-C".equalsIgnoreCase(deviceId)) {
                    String deviceModel = Build.MODEL;
                    if ("TAH-AN00m".equalsIgnoreCase(deviceModel) || "TAH-N29m".equalsIgnoreCase(deviceModel)) {
                        return true;
                    }
                }

                if ("HWTET".equalsIgnoreCase(deviceId)) {
                    String deviceModel = Build.MODEL;
                    if ("TET-AN00".equalsIgnoreCase(deviceModel) || "TET-AN10".equalsIgnoreCase(deviceModel)
                            || "TET-AL00".equalsIgnoreCase(deviceModel)
                            || "TET-AN50".equalsIgnoreCase(deviceModel)
                            || "TET-NX9".equalsIgnoreCase(deviceModel)) {
                        return true;
                    }
                }

                if ("HWPAL".equalsIgnoreCase(deviceId)) {
                    String deviceModel = Build.MODEL;
                    if ("PAL-LX9".equalsIgnoreCase(deviceModel) || "PAL-AL00".equalsIgnoreCase(deviceModel)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否为oppo可折叠设备
     *
     * @return 是/否
     */
    public static boolean isOplusFold() {
        // Asks a vendor feature-config singleton, through reflection, whether the fold hardware
        // feature is present. Only a Boolean return is used; any other value, or one of the caught
        // reflection exceptions, gives false.
        try {
            Class clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method method = clazz.getMethod("getInstance");
            Object featureConfigManager = method.invoke(null);
            Method hasFeature = clazz.getDeclaredMethod("hasFeature",String.class);
            Object o = hasFeature.invoke(featureConfigManager,"oplus.hardware.type.fold");
            if (o instanceof Boolean){
                return (boolean)o;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否为大屏设备
     */
    public static boolean isLargeScreen(Context context) {
        // Same scheme as isFoldable: computed once, with the layout state's expanded flag as the
        // fallback when the size test fails.
        if (tabletCache == -1) {
            if (isLargeScreenLayout(context) == false) {
                //根据context state判断
                LayoutState layoutState = LayoutStateHolder.getInstance().getState();
                if(layoutState != null && layoutState.isExpanded()){
                    tabletCache = 1;
                }else{
                    tabletCache = 0;
                }
            } else {
                tabletCache = 1;
            }
        }
        return tabletCache == 1 ? true : false;
    }

    private static boolean isLargeScreenLayout(Context context) {
        try {
            // The configuration's size bucket must be LARGE or above before any physical
            // measurement counts.
            boolean isLargeLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;//大屏
            // The diagonal is measured only when the bucket already qualifies; otherwise the
            // result stays false.
            boolean isLargeSize = isLargeLayout ? isScreenDiagonalLarge(context) : isLargeLayout;//尺寸
            // Also fills the fold cache as a side effect.
            boolean isFold = isFoldable(context);//折叠屏单独判断
            return isLargeSize && !isFold;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isScreenDiagonalLarge(Context context) {
        // Converts each axis from pixels to inches using the physical densities, then takes the
        // hypotenuse. Example: 1600 × 2560 px at 320 dpi on both axes gives 5 × 8 inches, a
        // diagonal of about 9.43, which passes the 7.5-inch cut-off.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double diagonalInInches =
                Math.sqrt(
                        Math.pow(dm.widthPixels / dm.xdpi, 2)
                                + Math.pow(dm.heightPixels / dm.ydpi, 2));
        return diagonalInInches >= 7.5;
    }

    /**
     * 三星（samsung）
     */
    private static boolean isSamsungFold(Context context) {
            // The reflective lookup runs at most once; after that the memoized flag is returned.
            if (foldTypeFlag != null) {
                return foldTypeFlag;
            }
            // Only the exact string "TRUE" counts; any other value, including the fallback from a
            // failed lookup, gives false.
            foldTypeFlag = TextUtils.equals(getFloatingFeature(SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD), "TRUE");
            return foldTypeFlag;
    }

    /**
     * FtDeviceInfo fold screen detection
     */
    private static boolean isFtFoldable(Context context) {
        // Calls a static getDeviceType() on a platform class found only on some builds. A String
        // result equal to "foldable", ignoring case, means foldable; any other result or any
        // throwable gives false.
        try {
            Class fftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceType = fftDeviceInfo.getDeclaredMethod("getDeviceType");
            getDeviceType.setAccessible(true);
            Object res = getDeviceType.invoke(null);
            if (res instanceof String) {
                return "foldable".equalsIgnoreCase((String)res);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private static boolean isXiaomiFold() {
        try {
            // persist.sys.muiltdisplay_type 为 2 时视为折叠屏
            Class systemPro = Class.forName("android.os.SystemProperties");
            Method getIntMethod = systemPro.getDeclaredMethod("getInt", String.class, int.class);
            getIntMethod.setAccessible(true);
            Integer res = (Integer) getIntMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
            if (res == 2) {
                return true;
            }
        } catch (Throwable t) {
            // If the reflective read throws, falls back to matching one exact
            // manufacturer/device/model triple.
            t.printStackTrace();
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && "cetus".equalsIgnoreCase(Build.DEVICE)
                    && "M2011J18C".equalsIgnoreCase(Build.MODEL);
        }
        return false;
    }

}

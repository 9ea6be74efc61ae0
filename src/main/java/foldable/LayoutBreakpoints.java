/*
 * Sorts the current window into one of four width levels (900, 1000, 1001, 1002) for responsive
 * layout. A switch, computed once, turns this on only for large-screen or foldable devices whose
 * layout state is compact or absent. Helper methods supply pixel sizes from an Activity, and the
 * two width predicates read a per-context value from ContextStateStore.
 */
package foldable;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import app.contextstate.ContextStateStore;
import app.lifecycle.LayoutState;
import app.lifecycle.LayoutStateHolder;

/**
 * @Description 适配 大屏&折叠屏
 */
public class LayoutBreakpoints {
    /**
     * 1 开启分级布局
     * 0 不开启
     * -1 未初始化
     */
    private static int sOpenResponsiveLayout = -1;

    /**
     * Gets layout level by width and height.
     *
     * @param width  display width
     * @param height display height
     * @return width position level
     */
    public static int getResponsiveWidthLevel(Context context, int width, int height) {
        // Checks run widest first. A window at least 2.3 × as wide as it is tall is 1002. A width
        // at or above the large threshold with height ≤ 1.25 × width is 1001. Height ≤ 1.67 ×
        // width is 1000. Anything taller is 900, as is every case when responsive layout is off.
        int widthLevel;
        if (!isResponsiveLayoutEnabled(context)) {
            widthLevel = 900;
        } else if ((FoldThresholds.getHighAspectRatio() * height) <= width) {
            widthLevel = 1002;
        } else {
            boolean isLowPortrait = height <= (FoldThresholds.getMinAspectRatio() * width);
            // With the default base width: 1000 × 1200 gives 1001 (1200 ≤ 1250, and 1000 is above
            // about 668). 600 × 900 gives 1000 (600 is below the threshold, and 900 ≤ 1002). 400 ×
            // 900 gives 900.
            if (width >= FoldThresholds.getLargeWidthThreshold() && isLowPortrait) {
                widthLevel = 1001;
            } else if (height <= (FoldThresholds.getMidAspectRatio() * width)) {
                widthLevel = 1000;
            } else {
                widthLevel = 900;
            }
        }

        return widthLevel;
    }

    /**
     * Gets display height.
     *
     * @param context 上下文
     * @return display height
     */
    public static int getDisplayHeight(Context context) {
        // Only an Activity is used to reach a window manager here. Any other context, or a null
        // default display, returns 0. Passing 0 for both sizes into getResponsiveWidthLevel yields
        // 1002 when responsive layout is on, because 2.3 × 0 ≤ 0.
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                return displayMetrics.heightPixels;
            }
        }

        return 0;
    }

    /**
     * Gets display width.
     *
     * @param context 上下文
     * @return display width
     */
    public static int getDisplayWidth(Context context) {
        // Same rules and zero fallback as getDisplayHeight.
        if (context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                return displayMetrics.widthPixels;
            }
        }
        return 0;
    }

    /**
     * 判断是否支持分级布局
     */
    public static boolean isResponsiveLayoutEnabled(Context context) {
        // Filled on the first call and never reset, so later changes to the layout state are
        // ignored.
        if (sOpenResponsiveLayout != -1) {
            //已缓存
            return sOpenResponsiveLayout == 1;
        }
        LayoutState layoutState = LayoutStateHolder.getInstance().getState();
        if(layoutState != null &&  !layoutState.isCompact()){
            //不是compact模式时不开启分级布局
            sOpenResponsiveLayout = 0;
        }else{
            //判断是否可以开启分级布局
            if (FoldDeviceDetector.isLargeScreen(context) || FoldDeviceDetector.isFoldable(context)) {
                sOpenResponsiveLayout = 1;
            } else {
                sOpenResponsiveLayout = 0;
            }
        }

        return sOpenResponsiveLayout == 1;
    }

    public static boolean isCompactWidth(Context context){
        // A null context is treated as compact.
        if(context == null){
            return true;
        }
        // A stored value of 1000 or less counts as compact, so 900 and 1000 qualify, while 1001
        // and 1002 do not.
        return 1000 >= ContextStateStore.getInstance().getDelta(context);
    }

    public static boolean isNarrowWidth(Context context){
        // A null context is also treated as narrow.
        if(context == null){
            return true;
        }
        // Narrow only for the exact value 900.
        return 900 == ContextStateStore.getInstance().getDelta(context);
    }
}

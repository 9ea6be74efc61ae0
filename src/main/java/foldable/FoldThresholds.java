/*
 * Holds the base width and the aspect-ratio thresholds that LayoutBreakpoints compares window
 * sizes against. The base width is the layout state's mode when it is positive, otherwise 400.
 */
package foldable;

import app.lifecycle.LayoutState;
import app.lifecycle.LayoutStateHolder;

/**
 * 折叠态临界点：
 * <p>
 * 横向，单页面默认最小宽度 400dp，有配置时取配置值
 * <p>
 * 高宽比临界点：1.25、1.67、2.3
 */
public class FoldThresholds {
    private static int defaultWidth = 400;
    private static double midAspectRatio = 1.67;
    private static double minAspectRatio = 1.25;
    private static double highAspectRatio = 2.3;

    public static int getConfiguredWidth() {
        LayoutState layoutState = LayoutStateHolder.getInstance().getState();
        // A missing state or a mode of zero or below means no override.
        if(layoutState != null && layoutState.getMode() > 0){
            return layoutState.getMode();
        }
        return defaultWidth;
    }

    /**
     * 中-大页面临界点
     */
    public static int getLargeWidthThreshold() {
        // Multiplies the base width by the middle ratio and truncates. The default 400 gives a
        // threshold of about 668, and a mode of 600 gives about 1002.
        return (int) (getConfiguredWidth() * midAspectRatio);
    }

    public static double getHighAspectRatio() {
        return highAspectRatio;
    }

    public static double getMinAspectRatio() {
        return minAspectRatio;
    }

    public static double getMidAspectRatio() {
        return midAspectRatio;
    }
}

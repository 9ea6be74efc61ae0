/*
 * Copies colour resource ids from the app's generated R class into constants the calendar code
 * reads; each value is a resource id, not an ARGB colour, so it must be resolved through a Context
 * or Resources before drawing.
 */
package calendar.data;

import com.alibaba.cloudmail.R;

/**
 * The calendar screens' colours, under the names their code uses.
 */
public final class ColorRes2 {
    /**
     * The only constant whose name differs from its resource: CIRCLE_FILL reads
     * R.color.calendar_circle_fill.
     */
    public static final int CIRCLE_FILL = R.color.calendar_circle_fill;
    public static final int busyColor = R.color.busyColor;
    public static final int currentPageHeaderText = R.color.currentPageHeaderText;
    public static final int freeColor = R.color.freeColor;
    public static final int menuBackground = R.color.menuBackground;
    public static final int newEventColor = R.color.newEventColor;
    public static final int oneDayLunarText = R.color.oneDayLunarText;
    public static final int patternColor = R.color.patternColor;
    public static final int textAssistColor = R.color.textAssistColor;
    public static final int textMainColor = R.color.textMainColor;
    public static final int textOnAccent = R.color.textOnAccent;
    public static final int textPrimary = R.color.textPrimary;
    public static final int textSecondary = R.color.textSecondary;
    public static final int threeDayLunarText = R.color.threeDayLunarText;
    public static final int todayConflictHeaderText = R.color.todayConflictHeaderText;

    private ColorRes2() {
    }
}

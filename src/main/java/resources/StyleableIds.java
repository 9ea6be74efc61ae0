/*
 * Re-exports the MonthView declare-styleable from R: one int array of attribute ids and, for each
 * attribute, its index into that array. A view passes the array to obtainStyledAttributes and
 * reads each value from the returned TypedArray by index. For that reason the array and the
 * indexes must come from the same R declaration.
 */
package resources;

import com.alibaba.cloudmail.R;

/** Attributes of the calendar month view (declare-styleable MonthView). */
public final class StyleableIds {
    /**
     * MonthView is the attribute id array itself. It is one shared reference, and its order fixes
     * the meaning of every index field below.
     */
    public static final int[] MonthView = R.styleable.MonthView;
    /**
     * Each index is the attribute's position in MonthView. For example, a TypedArray getter called
     * with MonthView_monthPadding reads the monthPadding value set in XML or in the theme. No
     * attribute value is stored here.
     */
    public static final int MonthView_weekStartDayDescription = R.styleable.MonthView_weekStartDayDescription;
    public static final int MonthView_monthTodayText = R.styleable.MonthView_monthTodayText;
    public static final int MonthView_monthHolidayRestText = R.styleable.MonthView_monthHolidayRestText;
    public static final int MonthView_monthHolidayWorkText = R.styleable.MonthView_monthHolidayWorkText;
    public static final int MonthView_monthHolidayRestColor = R.styleable.MonthView_monthHolidayRestColor;
    public static final int MonthView_monthHolidayWorkColor = R.styleable.MonthView_monthHolidayWorkColor;
    public static final int MonthView_monthPadding = R.styleable.MonthView_monthPadding;
    public static final int MonthView_monthNoScheduleText = R.styleable.MonthView_monthNoScheduleText;
    public static final int MonthView_monthNoScheduleTodayText = R.styleable.MonthView_monthNoScheduleTodayText;
    public static final int MonthView_monthTextOnClosePopupWindow = R.styleable.MonthView_monthTextOnClosePopupWindow;
    public static final int MonthView_monthEventTextColor = R.styleable.MonthView_monthEventTextColor;
    public static final int MonthView_monthChipTextColor = R.styleable.MonthView_monthChipTextColor;
    public static final int MonthView_monthDayNumberTextColor = R.styleable.MonthView_monthDayNumberTextColor;
    public static final int MonthView_monthChipColor = R.styleable.MonthView_monthChipColor;
    public static final int MonthView_monthCellColor = R.styleable.MonthView_monthCellColor;
    public static final int MonthView_monthCellSecondaryColor = R.styleable.MonthView_monthCellSecondaryColor;
    public static final int MonthView_monthTextColor = R.styleable.MonthView_monthTextColor;
    public static final int MonthView_monthSelectedTextColor = R.styleable.MonthView_monthSelectedTextColor;
    public static final int MonthView_monthNewEventText = R.styleable.MonthView_monthNewEventText;
    public static final int MonthView_monthNewEventTextColor = R.styleable.MonthView_monthNewEventTextColor;
    public static final int MonthView_monthNewEventIcon = R.styleable.MonthView_monthNewEventIcon;
    public static final int MonthView_monthTodayBackground = R.styleable.MonthView_monthTodayBackground;
    public static final int MonthView_monthSelectedBackground = R.styleable.MonthView_monthSelectedBackground;
    /**
     * monthDrawWeekend, monthEnabled and the rest are looked up by index in the same way. Their
     * value types come from the attribute declaration, not from this class.
     */
    public static final int MonthView_monthDrawWeekend = R.styleable.MonthView_monthDrawWeekend;
    public static final int MonthView_monthMinHeight = R.styleable.MonthView_monthMinHeight;
    public static final int MonthView_monthEnabled = R.styleable.MonthView_monthEnabled;

    private StyleableIds() {
    }
}

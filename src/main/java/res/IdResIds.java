/*
 * Lists twenty-three view ids of the calendar day popup, each taken from an R id prefixed
 * calendar_popup and named after that suffix. The ids cover the popup frame (arrows, shadow,
 * head), the empty state, the create action, the detail list and its text and icon fields, and the
 * footer. Each id is usable only against a layout that declares it.
 */
package res;

import com.alibaba.cloudmail.R;

/** View ids of the calendar day popup. */
public final class IdResIds {
    /**
     * Each field name repeats its resource's suffix, so the matching R id is found by putting
     * calendar_popup_ in front of the field name.
     */
    public static final int actionLayout = R.id.calendar_popup_actionLayout;
    public static final int arrowBottom = R.id.calendar_popup_arrowBottom;
    public static final int arrowTop = R.id.calendar_popup_arrowTop;
    public static final int calendarHead = R.id.calendar_popup_calendarHead;
    public static final int createButton = R.id.calendar_popup_createButton;
    public static final int dayText = R.id.calendar_popup_dayText;
    public static final int detailList = R.id.calendar_popup_detailList;
    public static final int detailPanelStub = R.id.calendar_popup_detailPanelStub;
    public static final int emptyLayout = R.id.calendar_popup_emptyLayout;
    public static final int emptyText = R.id.calendar_popup_emptyText;
    public static final int extraIcon = R.id.calendar_popup_extraIcon;
    public static final int footerIcon = R.id.calendar_popup_footerIcon;
    public static final int footerText = R.id.calendar_popup_footerText;
    public static final int lunarText = R.id.calendar_popup_lunarText;
    public static final int shadow = R.id.calendar_popup_shadow;
    public static final int statusIcon = R.id.calendar_popup_statusIcon;
    public static final int subtitleLayout = R.id.calendar_popup_subtitleLayout;
    public static final int subtitleText = R.id.calendar_popup_subtitleText;
    public static final int tagText = R.id.calendar_popup_tagText;
    public static final int timeText = R.id.calendar_popup_timeText;
    public static final int titleText = R.id.calendar_popup_titleText;
    public static final int weatherIcon = R.id.calendar_popup_weatherIcon;
    public static final int weatherText = R.id.calendar_popup_weatherText;

    private IdResIds() {
    }
}

/*
 * Copies layout resource ids into constants the calendar screens inflate or set as content views.
 */
package calendar.data;

import com.alibaba.cloudmail.R;

/**
 * The calendar screens' layouts, under the names their code uses.
 */
public final class LayoutRes {
    /**
     * CamelCase fields map to snake_case layouts, so activityEditEvent reads
     * R.layout.activity_edit_event.
     */
    public static final int activityEditEvent = R.layout.activity_edit_event;
    public static final int activityEventInfo = R.layout.activity_event_info;
    public static final int activityEventUserDetail = R.layout.activity_event_user_detail;
    public static final int calendarAccountActivity = R.layout.calendar_account_activity;
    public static final int calendarAccountItem = R.layout.calendar_account_item;
    public static final int calendarAccountLabel = R.layout.calendar_account_label;
    /**
     * event_info_footer, event_info_header and fragment_event_info keep the resource's own
     * spelling; they behave the same as the camelCase fields.
     */
    public static final int event_info_footer = R.layout.event_info_footer;
    public static final int event_info_header = R.layout.event_info_header;
    public static final int fragmentEditEvent = R.layout.fragment_edit_event;
    public static final int fragment_event_info = R.layout.fragment_event_info;
    public static final int itemAttendee = R.layout.item_attendee;
    public static final int itemAttendeeTitle = R.layout.item_attendee_title;
    public static final int menuCalendarItem = R.layout.menu_calendar_item;
    /**
     * menuCalendarItem and menuLabelItem are separate layouts: menu_calendar_item and
     * menu_label_item.
     */
    public static final int menuLabelItem = R.layout.menu_label_item;

    private LayoutRes() {
    }
}

/*
 * Gives the event detail screen's string resource ids short names. Each constant holds the id of
 * the R.string entry named calendar_info_ followed by the constant's own name. Callers pass it
 * wherever a string resource id is taken, such as Context.getString or TextView.setText. The class
 * holds no state and has no instances.
 */
package calendarres;

import com.alibaba.cloudmail.R;

/**
 * The event detail screen's texts, under the names its code uses.
 */
public final class StringRes {
    /**
     * Accept, decline and tentative each have two ids: a plain label and a _selected label.
     */
    public static final int accept_label = R.string.calendar_info_accept_label;
    public static final int accept_label_selected = R.string.calendar_info_accept_label_selected;
    public static final int attachment_count_format = R.string.calendar_info_attachment_count_format;
    public static final int attendees_summary_format = R.string.calendar_info_attendees_summary_format;
    public static final int decline_label = R.string.calendar_info_decline_label;
    public static final int decline_label_selected = R.string.calendar_info_decline_label_selected;
    /**
     * The icon_ ids are string resources, not drawables, so they are read as text like every other
     * entry here.
     */
    public static final int icon_arrow = R.string.calendar_info_icon_arrow;
    public static final int icon_back = R.string.calendar_info_icon_back;
    public static final int icon_delete = R.string.calendar_info_icon_delete;
    public static final int icon_forward = R.string.calendar_info_icon_forward;
    public static final int icon_more = R.string.calendar_info_icon_more;
    public static final int icon_remove = R.string.calendar_info_icon_remove;
    public static final int icon_reply = R.string.calendar_info_icon_reply;
    public static final int icon_reply_all = R.string.calendar_info_icon_reply_all;
    /**
     * The menu_ ids are separate from the icon_ ids for the same action, so changing one entry
     * leaves the other as it is. delete and delete_local are two distinct ids.
     */
    public static final int menu_cancel_meeting = R.string.calendar_info_menu_cancel_meeting;
    public static final int menu_delete = R.string.calendar_info_menu_delete;
    public static final int menu_delete_local = R.string.calendar_info_menu_delete_local;
    public static final int menu_forward = R.string.calendar_info_menu_forward;
    public static final int menu_remove = R.string.calendar_info_menu_remove;
    public static final int menu_reply = R.string.calendar_info_menu_reply;
    public static final int menu_reply_all = R.string.calendar_info_menu_reply_all;
    public static final int organizer_tag = R.string.calendar_info_organizer_tag;
    /**
     * The three recurrence_ ids belong together: a dialog title and two choices, this event or all
     * events.
     */
    public static final int recurrence_all_events = R.string.calendar_info_recurrence_all_events;
    public static final int recurrence_dialog_title = R.string.calendar_info_recurrence_dialog_title;
    public static final int recurrence_this_event = R.string.calendar_info_recurrence_this_event;
    public static final int reminder_minutes_format = R.string.calendar_info_reminder_minutes_format;
    public static final int reminder_none = R.string.calendar_info_reminder_none;
    public static final int tentative_label = R.string.calendar_info_tentative_label;
    public static final int tentative_label_selected = R.string.calendar_info_tentative_label_selected;
    /**
     * One toast id for each response, plus one for a user who is not the organizer.
     */
    public static final int toast_accepted = R.string.calendar_info_toast_accepted;
    public static final int toast_declined = R.string.calendar_info_toast_declined;
    public static final int toast_not_organizer = R.string.calendar_info_toast_not_organizer;
    public static final int toast_tentative = R.string.calendar_info_toast_tentative;
    public static final int untitled_event = R.string.calendar_info_untitled_event;

    /**
     * The constructor is private and empty, so the class is never instantiated and only its static
     * constants are used.
     */
    private StringRes() {
    }
}

/*
 * Copies view ids from the app's generated R class into constants for the calendar screens; each
 * is an int id for findViewById, which returns the first matching view in the hierarchy searched,
 * so the same id in two included layouts must be looked up from the right parent.
 */
package calendar.data;

import com.alibaba.cloudmail.R;

/**
 * The calendar screens' view ids, under the names their code uses.
 */
public final class IdRes {
    /**
     * Every field but back_button shares its id resource's name, so a field can be found from a
     * layout's id and back again.
     */
    public static final int accept_button = R.id.accept_button;
    public static final int accept_label = R.id.accept_label;
    public static final int accountRow = R.id.accountRow;
    public static final int addOptional = R.id.addOptional;
    public static final int addRequired = R.id.addRequired;
    public static final int allDay = R.id.allDay;
    public static final int attachment_panel = R.id.attachment_panel;
    public static final int attachments_item = R.id.attachments_item;
    public static final int attendeeAvatar = R.id.attendeeAvatar;
    public static final int attendeeBadge = R.id.attendeeBadge;
    public static final int attendeeContainer = R.id.attendeeContainer;
    public static final int attendeeHint = R.id.attendeeHint;
    public static final int attendeeList = R.id.attendeeList;
    public static final int attendeeMail = R.id.attendeeMail;
    public static final int attendeeName = R.id.attendeeName;
    public static final int attendeeTitle = R.id.attendeeTitle;
    public static final int attendees_item = R.id.attendees_item;
    /**
     * back and back_button are two different ids: back reads R.id.back.
     */
    public static final int back = R.id.back;
    /**
     * Points to R.id.leftButton, not to an id named back_button, so the view found is the one
     * declared with the id leftButton.
     */
    public static final int back_button = R.id.leftButton;
    public static final int busyDetail = R.id.busyDetail;
    public static final int busyHint = R.id.busyHint;
    public static final int busyStatus = R.id.busyStatus;
    public static final int calendarCheckView = R.id.calendarCheckView;
    public static final int calendarLabel = R.id.calendarLabel;
    public static final int calendarList = R.id.calendarList;
    public static final int calendarName = R.id.calendarName;
    public static final int calendarStatus = R.id.calendarStatus;
    public static final int decline_button = R.id.decline_button;
    public static final int decline_label = R.id.decline_label;
    public static final int descriptionRow = R.id.descriptionRow;
    public static final int duration = R.id.duration;
    public static final int editEventContainer = R.id.editEventContainer;
    public static final int eventInfoContainer = R.id.eventInfoContainer;
    /**
     * header_view, hint_text and similar snake_case names sit beside camelCase ones; the spelling
     * follows each resource and carries no meaning in code.
     */
    public static final int header_view = R.id.header_view;
    public static final int hint_text = R.id.hint_text;
    public static final int itemTypeTag = R.id.itemTypeTag;
    public static final int label = R.id.label;
    public static final int labelText = R.id.labelText;
    public static final int locationRow = R.id.locationRow;
    public static final int location_item = R.id.location_item;
    public static final int optionalPanel = R.id.optionalPanel;
    public static final int optionsContainer = R.id.optionsContainer;
    public static final int organizer_avatar = R.id.organizer_avatar;
    public static final int organizer_name = R.id.organizer_name;
    public static final int organizer_row = R.id.organizer_row;
    public static final int reminder = R.id.reminder;
    public static final int reminder_item = R.id.reminder_item;
    public static final int repeatRow = R.id.repeatRow;
    public static final int requiredPanel = R.id.requiredPanel;
    public static final int response_row = R.id.response_row;
    public static final int sectionContainer = R.id.sectionContainer;
    public static final int tentative_button = R.id.tentative_button;
    public static final int tentative_label = R.id.tentative_label;
    public static final int time_item = R.id.time_item;
    public static final int titleEdit = R.id.titleEdit;
    public static final int title_text = R.id.title_text;
    /**
     * An id absent from the layout being searched makes findViewById return null, so callers of
     * these constants must check the result when the view is optional.
     */
    public static final int web_view = R.id.web_view;

    private IdRes() {
    }
}

/*
 * Sends calendar user-interaction events to the user-tracking service obtained from
 * ArtifactRegistry, each under the page name "Calendar". Every public method is a @JvmStatic
 * wrapper that fixes one event name and, when it takes arguments, turns them into strings in a
 * parameter map. All calls go through two private helpers, which differ only in passing a map or
 * null to sendPageEvent. Changing the page name or the tracker therefore means editing just those
 * two helpers.
 */
package calendar.tracking

import app.context2.ArtifactRegistry

/*
 * User tracking for the Calendar
 */
object CalendarAnalytics {

/**
 * Each parameterless tracker below sends one fixed event name that starts with "calendar_".
 */
@JvmStatic
fun trackAcceptClick() {
    logEvent("calendar_accept_click")
}

@JvmStatic
fun trackAttendeeListClick() {
    logEvent("calendar_attendee_list_click")
}

@JvmStatic
fun trackDeclineClick() {
    logEvent("calendar_decline_click")
}

@JvmStatic
fun trackDeleteConfirmClick() {
    logEvent("calendar_delete_confirm_click")
}

@JvmStatic
fun trackDetailClick() {
    logEvent("calendar_detail_click")
}

@JvmStatic
fun trackDrawerClick() {
    logEvent("calendar_drawer_click")
}

@JvmStatic
fun trackEditEventClick() {
    logEvent("calendar_edit_event_click")
}

/**
 * Booleans become "true" or "false" and numbers become their decimal text. isTransfer is reported
 * under the key "folder" and hasRRule under "repeat", so these keys must stay in step with
 * trackNewEventDone.
 */
@JvmStatic
fun trackEditEventDone(
    isAllDay: Boolean, duration: Long, attendeesCount: Int,
    reminderMinutes: Int,
    hasLocation: Boolean,
    hasDescription: Boolean,
    hasRRule: Boolean,
    isTransfer: Boolean) {
    logEventWithParams("calendar_edit_event_done", mapOf(
            "all_day" to isAllDay.toString(),
            "duration" to duration.toString(),
            "attendee_size" to attendeesCount.toString(),
            "reminder_minutes" to reminderMinutes.toString(),
            "location" to hasLocation.toString(),
            "description" to hasDescription.toString(),
            "repeat" to hasRRule.toString(),
            "folder" to isTransfer.toString()
    ))
}

@JvmStatic
fun trackFolderSelect() {
    logEvent("calendar_folder_select")
}

@JvmStatic
fun trackFolderUnselect() {
    logEvent("calendar_folder_unselect")
}

@JvmStatic
fun trackForwardClick() {
    logEvent("calendar_forward_click")
}

/**
 * The mode integer is sent as text under the camel-case key "diurnalMode", unlike the snake-case
 * keys used elsewhere.
 */
@JvmStatic
fun trackHomeAppear(diurnalMode: Int) {
    logEventWithParams("calendar_home_appear", mapOf(
            "diurnalMode" to diurnalMode.toString()
    ))
}

@JvmStatic
fun trackNewEventClick() {
    logEvent("calendar_new_event_click")
}

/**
 * Uses the same keys and conversions as trackEditEventDone, plus a "from" entry that carries
 * source unchanged. For example, an all-day event with 3 attendees sends all_day="true" and
 * attendee_size="3".
 */
@JvmStatic
fun trackNewEventDone(source: String,
                      isAllDay: Boolean, duration: Long, attendeesCount: Int,
                      reminderMinutes: Int,
                      hasLocation: Boolean,
                      hasDescription: Boolean,
                      hasRRule: Boolean,
                      isTransfer: Boolean) {
    logEventWithParams("calendar_new_event_done", mapOf(
            "from" to source,
            "all_day" to isAllDay.toString(),
            "duration" to duration.toString(),
            "attendee_size" to attendeesCount.toString(),
            "reminder_minutes" to reminderMinutes.toString(),
            "location" to hasLocation.toString(),
            "description" to hasDescription.toString(),
            "repeat" to hasRRule.toString(),
            "folder" to isTransfer.toString()
    ))
}

@JvmStatic
fun trackOrganizerDetailClick() {
    logEvent("calendar_organizer_detail_click")
}

@JvmStatic
fun trackReplyAllClick() {
    logEvent("calendar_reply_all_click")
}

@JvmStatic
fun trackReplyClick() {
    logEvent("calendar_reply_click")
}

/**
 * Both the previous and the new mode are sent as decimal strings.
 */
@JvmStatic
fun trackSwitchDiurnalModeClick(fromDiurnalMode: Int, toDiurnalMode: Int) {
    logEventWithParams("calendar_switch_diurnal_mode_click", mapOf(
            "from_diurnal_mode" to fromDiurnalMode.toString(),
            "to_diurnal_mode" to toDiurnalMode.toString()
    ))
}

@JvmStatic
fun trackTentativeClick() {
    logEvent("calendar_tentative_click")
}

@JvmStatic
fun trackWeekViewClick() {
    logEvent("calendar_week_view_click")
}

@JvmStatic
fun trackWeekViewClickConfirm() {
    logEvent("calendar_week_view_click_confirm")
}

@JvmStatic
fun trackWeekViewLongClick() {
    logEvent("calendar_week_view_long_click")
}

@JvmStatic
fun trackWeekViewLongClickConfirm() {
    logEvent("calendar_week_view_long_click_confirm")
}

@JvmStatic
fun trackWeekViewLongClickEdit() {
    logEvent("calendar_week_view_long_click_edit")
}

@JvmStatic
fun trackWeekViewLongClickEditConfirm() {
    logEvent("calendar_week_view_long_click_edit_confirm")
}

/**
 * Passes null instead of a parameter map.
 */
private fun logEvent(event: String) {
    ArtifactRegistry.getUserTrack().sendPageEvent("Calendar", event, null)
}

/**
 * Keys and values are already strings, as the public wrappers build them.
 */
private fun logEventWithParams(event: String, params: Map<String, String>) {
    ArtifactRegistry.getUserTrack().sendPageEvent("Calendar", event, params)
}
}

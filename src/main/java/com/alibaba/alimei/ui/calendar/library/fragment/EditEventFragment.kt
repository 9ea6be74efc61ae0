/*
 * Edits an existing calendar event: it reads the event id, occurrence window and modification mode
 * from arguments, loads the event detail through the account's calendar API, fills the inherited
 * form from it, and later submits an update. loadData keeps two clones of the loaded model.
 * eventDetail2 stays as loaded and is the reference for organizer, existing attachments and the
 * update baseline. eventDetail is the inherited working copy that submitEvent reads after
 * collectEventDetail. The modification value decides whether recurrence is shown and how the
 * excluded server id is built. Each async callback checks isActive before touching the UI, and
 * failure paths finish the activity.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.account.api.Callback2
import com.alibaba.alimei.framework.ResultCallback
import app.account.util.ErrorReporter
import app.account.util.TimeUtils
import app.log4.Logger2
import app.ui.EventUtils
import app.util2.KeyboardUtils
import app.util2.ToastUtils2
import calendar.data.ResourceIds
import calendar.tracking.CalendarAnalytics
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.calendar.common.EventRecurrence
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel
import com.alibaba.alimei.sdk.model.EventDetailModel
import app.account4.MailFacade
import app.dialog.BaseDialog2

class EditEventFragment : AbsEditEventFragment() {

    private var eventId: Long = 0
    private var eventDetail2: EventDetailModel? = null
    /**
     * Defaults to 1. With 2, bindEventDetail shows the repeat section; with 1 and an rrule,
     * getExcludeServerIds builds a "recurid:" id for the single occurrence.
     */
    private var modification: Int = 1

    /**
     * Missing longs become -1 and the method always returns true, so no argument set is rejected
     * here.
     */
    override fun parseArguments(bundle: Bundle): Boolean {
        eventId = bundle.getLong("extra_event_id", -1L)
        startMillis = bundle.getLong("extra_start_time", -1L)
        endMillis = bundle.getLong("extra_end_time", -1L)
        modification = bundle.getInt("extra_modification", 1)
        return true
    }

    /**
     * The detail load is asynchronous, and super.loadData runs right after the request without
     * waiting, so the base load happens before bindEventDetail.
     */
    override fun loadData() {
        val calendarApi = MailFacade.getCalendarApi(accountName)
        if (calendarApi == null) {
            finishActivity()
            return
        }
        calendarApi.loadEventDetail(eventId, startMillis, endMillis, false, object : ResultCallback<EventDetailModel> {
            override fun onSuccess(eventDetailModel: EventDetailModel?) {
                if (!isActive) return
                Logger2.debug(TAG, "eventDetailModel = $eventDetailModel")

                if (eventDetailModel == null) {
                    ErrorReporter.report(
                        "Calendar",
                        ERROR_UPDATE_ADD_CAN_NOT_EXIST_OBJ,
                        "editCalendar but query null object, mAccountName: $accountName",
                        "",
                    )
                    finishActivity()
                    return
                }
                // Two separate clones mean form edits go only into eventDetail. eventDetail2 keeps
                // the loaded state for attachment checks and as the second argument of
                // updateEvent.
                eventDetail2 = EventDetailModel.clone(eventDetailModel)
                eventDetail = EventDetailModel.clone(eventDetailModel)
                bindEventDetail()
            }

            override fun onException(alimeiSdkException: AlimeiSdkException) {
                Logger2.errorWithThrowable(TAG, alimeiSdkException)
                if (!isActive) return
                finishActivity()
            }
        })
        super.loadData()
    }

    private fun bindEventDetail() {
        val model = eventDetail2 ?: return

        setTitleText(model.title)
        // The time text uses the occurrence start from the arguments, while the duration comes
        // from the stored event. For example, a stored 9:00–10:30 event gives 5,400,000 ms, which
        // is applied from the occurrence's start.
        updateTimeText(startMillis)

        val duration = model.endMillis - model.startMillis
        setDuration(duration)

        setAllDay(model.allDay)
        applyAttendees(model.attendeeList)

        // Only the first reminder is used. A null or empty list, or a null first entry, falls back
        // to 15 minutes.
        val reminderMinutes: Int = if (model.reminderList.isNullOrEmpty()) {
            15
        } else {
            model.reminderList[0]?.minutes ?: 15
        }
        setReminderMinutes(reminderMinutes)

        // 日历显示为当前邮箱
        val distinction = getString(ResourceIds.calendar_owner_format)
        calendarDisplayName = EventUtils.appendBracketed(distinction, accountName)

        if (!TextUtils.isEmpty(model.location)) {
            toggleSection(1, true)
            locationItem?.setTitle(model.location)
        }
        // A non-empty description or attachment list opens the description area; resources alone
        // do not. The lists are copied into new ArrayLists so the form never holds the model's own
        // list objects.
        if (!TextUtils.isEmpty(model.description) || !(model.attachmentList.isNullOrEmpty())) {
            applyDescription(
                model.description,
                if (model.resourceList == null) null else ArrayList(model.resourceList),
                if (model.attachmentList == null) null else ArrayList(model.attachmentList),
            )
        }
        // Repeat is shown only for a recurring event edited with modification 2; every other case
        // clears it with setRepeat(-1, -1L). A parse failure is only logged.
        if (!TextUtils.isEmpty(model.rrule) && modification == 2) {
            try {
                val eventRecurrence = EventRecurrence()
                eventRecurrence.parse(model.rrule)
                // A blank UNTIL maps to -1, meaning the repeat has no end date.
                val repeatUntilMillis = if (eventRecurrence.until.isNullOrBlank()) {
                    -1L
                } else {
                    TimeUtils.parseTimeToMillis(eventRecurrence.until)
                }
                toggleSection(4, true)
                setRepeat(TimeUtils.mapWeekdayToIndex(eventRecurrence.freq), repeatUntilMillis)
            } catch (e: Exception) {
                Logger2.verbose(TAG, "parse rrule error = " + e.message)
            }
        } else {
            setRepeat(-1, -1L)
        }

        // The account row stays visible but is disabled and loses its right view, so the event's
        // calendar can't be changed here.
        toggleSection(8, true)
        calendarAccountItem?.setRightViewVisible(View.GONE)
        calendarAccountItem?.isEnabled = false
    }

    override fun getPageTitle(): String = getString(ResourceIds.event_edit)

    override fun isEditing(): Boolean = false

    override fun getOrganizerEmail(): String? = eventDetail2?.syncId

    protected fun getUpdatingTitle(): String = getString(ResourceIds.alm_cal_update_event)

    protected fun getUpdateSuccessText(): String = getString(ResourceIds.alm_cal_update_event_success)

    /**
     * With no model the result is "". With no rrule it is the syncId. With modification 1 it is
     * "recurid:" plus the ISO time of startMillis, then "|length|syncId". Otherwise it is
     * "recur|length|syncId". For syncId "abc" that gives "recurid:<time>|3|abc" or "recur|3|abc".
     */
    override fun getExcludeServerIds(): String? {
        val currentModel = eventDetail ?: return ""
        val excludeServerIds = if (TextUtils.isEmpty(currentModel.rrule)) {
            currentModel.syncId
        } else if (1 == modification) {
            "recurid:" + app.util4.TimeUtils.formatIso8601(startMillis) + "|" + currentModel.syncId.length + "|" + currentModel.syncId
        } else {
            "recur|" + currentModel.syncId.length + "|" + currentModel.syncId
        }
        // A null syncId from the non-recurring branch ends up as an empty string.
        return excludeServerIds ?: ""
    }

    /**
     * Type 0 checks the loaded attachments and any other type checks the loaded resources. An
     * attachment whose id is already on the loaded event is not uploadable, and neither is a null
     * attachment or anything when no event has loaded.
     */
    override fun isAttachmentUploadable(attachmentModel: CalendarAttachmentModel?, type: Int): Boolean {
        if (attachmentModel == null) return false
        val model = eventDetail2 ?: return false
        val list: Iterable<CalendarAttachmentModel?>? =
            if (type == 0) {
                model.attachmentList
            } else {
                model.resourceList
            }
        list?.forEach { calendarAttachmentModel ->
            if (TextUtils.equals(calendarAttachmentModel?.mAttachmentId, attachmentModel.mAttachmentId)) {
                return false
            }
        }
        return true
    }

    /**
     * When nothing is loaded or the API is missing, this returns without a dialog. A calendar id
     * of 0 or below is reported under code 1001 and aborts before anything is shown.
     */
    override fun submitEvent() {
        val model = eventDetail2 ?: return

        val calendarApi = MailFacade.getCalendarApi(accountName)
        if (calendarApi == null) {
            Logger2.verbose(TAG, "can not create calendar for calendarApi is null")
            return
        }
        val calendarId = model.calendarId
        if (calendarId <= 0) {
            ErrorReporter.report(
                "Calendar",
                ERROR_UPDATE_ADD_CAN_NOT_EXIST_OBJ,
                "addCalendar fail, calendar can not less then 1, while calendarId: $calendarId, mAccountName: $accountName",
                "",
            )
            return
        }

        // The dialog is shown before the update starts. Both callbacks dismiss it, but only while
        // the fragment is still active.
        val baseDialog2 = BaseDialog2(activity)
        baseDialog2.setProgressVisible(true)
        baseDialog2.setCancelable(true)
        baseDialog2.setTitle(getUpdatingTitle())
        baseDialog2.setMessage("${getUpdatingTitle()}...")
        baseDialog2.show()
        Logger2.verbose(TAG, "editing calendar for accountName: $accountName, owner account: $calendarDisplayName")

        // This must run before eventDetail is read, so that analytics and updateEvent see the
        // values currently in the form.
        collectEventDetail()

        // Track edit done
        val eventDetail = eventDetail
        CalendarAnalytics.trackEditEventDone(
            isAllDay = eventDetail.allDay,
            duration = eventDetail.endMillis - eventDetail.startMillis,
            attendeesCount = eventDetail.attendeeList?.size ?: 0,
            reminderMinutes = eventDetail.reminderList
                ?.firstOrNull()?.minutes ?: 15,
            hasLocation = !eventDetail.location.isNullOrBlank(),
            hasDescription = !eventDetail.description.isNullOrBlank(),
            hasRRule = !eventDetail.rrule.isNullOrBlank(),
            isTransfer = calendarId != defaultCalendarId,
        )

        // The update receives the edited copy, the loaded original and the modification mode
        // together.
        calendarApi.updateEvent(eventDetail, model, modification, false, object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                Logger2.verbose(TAG, "edit calendar success, mAccountName: $accountName, owner account: $calendarDisplayName")

                if (!isActive) return
                ToastUtils2.showShortToast(appContext, getUpdateSuccessText())
                baseDialog2.dismiss()
                KeyboardUtils.hideKeyboard(activity)
                finishActivity()
            }

            override fun onException(alimeiSdkException: AlimeiSdkException) {
                Logger2.errorWithThrowable(TAG, alimeiSdkException)
                // The error is reported before the isActive check, so failures are recorded even
                // after the user has left the screen.
                ErrorReporter.report(
                    "Calendar",
                    ERROR_UPDATE_ADD_CAN_NOT_EXIST_OBJ,
                    alimeiSdkException.errorMsg,
                    "",
                )
                if (!isActive) return
                baseDialog2.dismiss()
                KeyboardUtils.hideKeyboard(activity)
                finishActivity()
            }
        })
    }

    companion object {
        private const val TAG = "EditEventFragment"
        private const val ERROR_UPDATE_ADD_CAN_NOT_EXIST_OBJ = "1001"
    }
}

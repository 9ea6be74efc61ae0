/*
 * Creates a new calendar event. Arguments give a start time, an end time and a source tag; when no
 * start is given, one is rounded from the current time. loadData asks the calendar API for the
 * account's main calendar, stores its id as both the selected and the default calendar, and fills
 * the form with defaults. submitEvent checks the selected calendar id, shows a progress dialog,
 * collects the form into eventDetail, records analytics that include the source, and calls
 * addEvent. Either outcome closes the activity while the fragment is still active.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Time
import app.account.api.Callback2
import com.alibaba.alimei.framework.ResultCallback
import app.account.util.ErrorReporter
import app.log4.Logger2
import app.ui.EventUtils
import app.util2.KeyboardUtils
import app.util2.ToastUtils2
import calendar.data.ResourceIds
import calendar.tracking.CalendarAnalytics
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel
import com.alibaba.alimei.sdk.model.calendar.CalendarModel
import app.account4.MailFacade
import app.dialog.BaseDialog2

class NewEventFragment : AbsEditEventFragment() {

	private var sourceFrom: String = ""

	/**
	 * A missing start rounds now up to the next half hour. 10:40 becomes 11:00, 10:10 becomes
	 * 10:30, and 10:00 or 10:30 stay unchanged.
	 */
	override fun parseArguments(bundle: Bundle): Boolean {
		var startTime = bundle.getLong("extra_start_time", -1L)
		if (-1L == startTime) {
			val time = Time(Time.getCurrentTimezone())
			time.set(System.currentTimeMillis())
			time.normalize(true)
			if (time.minute > 30) {
				time.hour++
				time.minute = 0
			} else if (time.minute > 0 && time.minute < 30) {
				time.minute = 30
			}
			// normalize(true) carries the incremented hour and returns millis, so 23:45 becomes
			// 00:00 of the next day.
			startTime = time.normalize(true)
		}
		startMillis = startTime
		// The end may be -1 here; refreshForm replaces any end that is not after the start with a
		// one-hour duration.
		endMillis = bundle.getLong("extra_end_time", -1L)
		sourceFrom = bundle.getString("extra_from", "")
		return true
	}

	override fun loadData() {
		val calendarApi = MailFacade.getCalendarApi(accountName)
		if (calendarApi == null) {
			finishActivity()
			return
		}
		calendarApi.queryMainAccount(accountName, object : ResultCallback<CalendarModel> {
			override fun onSuccess(calendarModel: CalendarModel?) {
				if (!isActive) return
				Logger2.verbose(TAG, "initData calendarModel: $calendarModel")
				if (calendarModel == null) {
					finishActivity()
					return
				}
				// Both ids start equal, so isTransfer in submitEvent is true only when
				// getCalendarId later resolves to a different calendar.
				calendarId = calendarModel.id
				defaultCalendarId = calendarModel.id
				refreshForm()
			}

			override fun onException(alimeiSdkException: AlimeiSdkException) {
				Logger2.errorWithThrowable(TAG, alimeiSdkException)
				if (!isActive) return
				finishActivity()
			}
		})
		// This runs right after the async query without waiting, so the form defaults arrive later
		// through refreshForm.
		super.loadData()
	}

	private fun refreshForm() {
		// The form starts empty: no title, a 15-minute reminder and no repeat.
		setTitleText(null)
		updateTimeText(startMillis)
		// One hour is used whenever the end is missing or not after the start.
		val duration = if (endMillis - startMillis > 0L) endMillis - startMillis else DateUtils.HOUR_IN_MILLIS
		setDuration(duration)
		setReminderMinutes(15)
		setRepeat(-1, -1L)
		val distinction = getString(ResourceIds.calendar_owner_format)
		calendarDisplayName = EventUtils.appendBracketed(distinction, accountName)
	}

	override fun getPageTitle(): String = getString(ResourceIds.event_create)

	override fun isEditing(): Boolean = true

	override fun getOrganizerEmail(): String? = null

	protected fun getCreatingTitle(): String = getString(ResourceIds.alm_cal_creating_event)

	protected fun getCreateSuccessText(): String = getString(ResourceIds.alm_cal_event_success)

	/**
	 * A new event has no server copy, so nothing is excluded and every attachment may be uploaded.
	 */
	override fun getExcludeServerIds(): String? = null

	override fun isAttachmentUploadable(attachmentModel: CalendarAttachmentModel?, type: Int): Boolean = true

	override fun submitEvent() {
		val calendarApi = MailFacade.getCalendarApi(accountName)
		if (calendarApi == null) {
			Logger2.verbose(TAG, "can not create calendar for calendarApi is null")
			return
		}
		// The id comes from getCalendarId rather than the stored field. A value of 0 or below is
		// reported under code 1000 and aborts before the dialog opens.
		val resolvedCalendarId = getCalendarId()
		if (resolvedCalendarId <= 0) {
			ErrorReporter.report(
				"Calendar",
				ERROR_ADD_CREATE_CAN_NOT_EXIST_OBJ,
				"addCalendar fail, calendar can not less then 1, while calendarId: $resolvedCalendarId, mAccountName: $accountName",
				"",
			)
			return
		}

		val baseDialog2 = BaseDialog2(activity)
		baseDialog2.setProgressVisible(true)
		baseDialog2.setCancelable(true)
		baseDialog2.setTitle(getCreatingTitle())
		baseDialog2.setMessage("${getCreatingTitle()}...")
		baseDialog2.show()
		Logger2.verbose(TAG, "creating calendar for accountName: $accountName, owner account: $calendarDisplayName")

		// This fills eventDetail from the form before the analytics and addEvent read it.
		collectEventDetail()
		val fromSource = sourceFrom
		val eventDetail = eventDetail
		CalendarAnalytics.trackNewEventDone(
			source = fromSource,
			isAllDay = eventDetail.allDay,
			duration = eventDetail.endMillis - eventDetail.startMillis,
			attendeesCount = eventDetail.attendeeList?.size ?: 0,
			reminderMinutes = eventDetail.reminderList
				?.firstOrNull()?.minutes ?: 15,
			hasLocation = !eventDetail.location.isNullOrBlank(),
			hasDescription = !eventDetail.description.isNullOrBlank(),
			hasRRule = !eventDetail.rrule.isNullOrBlank(),
			isTransfer = resolvedCalendarId != defaultCalendarId,
		)

		calendarApi.addEvent(resolvedCalendarId, eventDetail, false, false, object : ResultCallback<Void?> {
			override fun onSuccess(aVoid: Void?) {
				Logger2.verbose(TAG, "create calendar success, mAccountName: $accountName, owner account: $calendarDisplayName")

				if (!isActive) return
				ToastUtils2.showShortToast(appContext, getCreateSuccessText())
				baseDialog2.dismiss()
				KeyboardUtils.hideKeyboard(activity)
				finishActivity()
			}

			override fun onException(alimeiSdkException: AlimeiSdkException) {
				Logger2.errorWithThrowable(TAG, alimeiSdkException)
				// The error is reported before the isActive check, so a failure is recorded even
				// when the screen is already gone.
				ErrorReporter.report(
					"Calendar",
					ERROR_ADD_CREATE_CAN_NOT_EXIST_OBJ,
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
		private const val TAG = "NewEventFragment"
		private const val ERROR_ADD_CREATE_CAN_NOT_EXIST_OBJ = "1000"
	}
}

/*
 * Drives a calendar screen with a week adapter and a month adapter: it feeds each one the events
 * for the range it reports and turns their taps, long presses and drags into event creation,
 * detail screens or time edits. create() registers a date and time receiver, starts a minute tick
 * on a main-thread handler, listens for calendar cache updates, syncs accounts and binds the
 * adapter listeners. destroy() undoes the registrations and clears calendarView, after which
 * callbacks that check it return early. Every method first asks AndroidInstantRuntime whether
 * ipChange takes its key and, if so, hands the call over and skips its own body.
 */
package com.alibaba.alimei.ui.calendar.library.fragment

import app.account4.AlimeiSdkProxy
import app.account4.MailFacade
import app.calendar.ui.EventPagingAdapter
import app.calendar.ui.EventWeekAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import app.context2.ArtifactRegistry
import calendar.data.CalendarDataCenter
import calendar.data.EventNavigation
import calendar.data.ResourceIds
import app.account.api.Callback2
import com.alibaba.alimei.framework.ResultCallback
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.api.CalendarApi
import com.alibaba.alimei.sdk.model.EventDetailModel
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.android.calendarui.widget.weekview.WeekView
import com.alibaba.doraemon.utils.CommonUtils
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.dialog.ChoiceDialog
import app.event.EventListener
import app.event.EventMessage
import app.log4.Logger2
import app.log3.AlimeilLogger
import calendar.params.EventParams
import app.util4.PreferenceStore
import app.account.util.ErrorReporter
import calendar.tracking.CalendarAnalytics
import app.util2.ToastUtils2
import java.util.Calendar

/**
 * calendarView is a nullable var so that destroy() can drop it. The adapters and the handler live
 * as long as the presenter.
 */
class AllInOnePresenter(private var calendarView: DateRangeHost?) : EditorController {
    /**
     * Bound to the main looper, so the tick runnable and the receiver's reposts run on the UI
     * thread. release() clears every pending post from it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // Pushes the current time to the view and reschedules itself for the next tick
    private val timeTickRunnable: Runnable = object : Runnable {
        private val ipChange: IpChange? = null
        override fun run() {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(ipChange, "1591377377")) {
                ipChange!!.`ipc$dispatch`("1591377377", arrayOf<Any?>(this))
                return
            }
            val view = calendarView ?: return
            view.onTimeTick(Calendar.getInstance())
            // Waits until the next whole minute. The chain stops once calendarView is null.
            val now = System.currentTimeMillis()
            // For example, at now = 125,000 ms, 125,000 / 60,000 = 2, plus one gives 3 minutes, or
            // 180,000 ms, so the delay is 55,000 ms. Exactly on a minute boundary, such as now =
            // 120,000, the delay is a full 60,000 ms.
            handler.postDelayed(this, (now / DateUtils.MINUTE_IN_MILLIS + 1) * DateUtils.MINUTE_IN_MILLIS - now)
        }
    }
    /**
     * Receives the date, time zone and clock change broadcasts that registerTimeReceiver
     * subscribes to.
     */
    private val timeChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        private val ipChange: IpChange? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(ipChange, "553815317")) {
                ipChange!!.`ipc$dispatch`("553815317", arrayOf<Any?>(this, context, intent))
                return
            }
            if (intent != null && intent.action != null && calendarView != null) {
                // Removing the pending tick before posting a new one keeps a single tick chain
                // alive. The view then shows the changed time at once instead of at the next
                // scheduled minute.
                handler.removeCallbacks(timeTickRunnable)
                handler.post(timeTickRunnable)
            }
        }
    }
    /**
     * Registered with the storage under the calendar cache update key in registerListeners and
     * removed again in release().
     */
    private val eventListener: EventListener = EventListener { message -> onCalendarCacheUpdate(message) }
    private val weekAdapter: EventWeekAdapter
    /**
     * Replaceable through setMonthAdapter. The host getter returns whichever adapter is current,
     * so listeners have to be bound again after a swap, as dismiss() does.
     */
    private var monthAdapter: EventPagingAdapter = EventPagingAdapter()
    /**
     * Loaded from preferences in init, with 100 as the default, and written back by the mode
     * setter.
     */
    private var weekViewMode: Int
    /**
     * The four range fields stay 0 until an adapter reports a range. obtainEvents does nothing
     * while either end of the requested range is 0 or below.
     */
    private var weekStartMillis: Long = 0
    private var weekEndMillis: Long = 0
    private var monthStartMillis: Long = 0
    private var monthEndMillis: Long = 0

    /**
     * Called from create() between listener registration and adapter binding. It starts an account
     * sync and, independently, an account query whose callback preloads contact displays.
     */
    private fun initAccounts() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "108986747")) {
            ipChange!!.`ipc$dispatch`("108986747", arrayOf<Any?>(this))
            return
        }
        refresh()
        queryAccounts()
    }

    private fun onCalendarCacheUpdate(message: EventMessage) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-58898476")) {
            ipChange!!.`ipc$dispatch`("-58898476", arrayOf<Any?>(this, message))
            return
        }
        val view = calendarView ?: return
        // Only status 1 triggers a refresh; every other status is ignored.
        if (message.status != 1) {
            return
        }
        // The view reloads first. Then the week range and the month range are both queried again,
        // and each query skips itself if its range is still unset.
        view.reload()
        Logger2.warn(TAG, "EventListener StatusFinished finished, call obtainEvents")
        obtainEvents(true)
        obtainEvents(false)
    }

    private fun registerListeners() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1080107057")) {
            ipChange!!.`ipc$dispatch`("1080107057", arrayOf<Any?>(this))
            return
        }
        // Posting the tick right away gives the view the current time on the next main-loop pass.
        // Each run then schedules the following minute.
        registerTimeReceiver()
        handler.post(timeTickRunnable)
        MailFacade.getStorage().registerEventListener(eventListener, "calendar_cache_data_update")
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the presenter. It only
     * logs or preloads.
     */
    private class AccountQueryCallback : Callback2<List<UserAccountModel?>?> {
        override fun onSuccess(list: List<UserAccountModel?>?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(ipChange, "-747686952")) {
                ipChange!!.`ipc$dispatch`("-747686952", arrayOf<Any?>(this, list))
                return
            }
            // A null list or null entries are skipped. For each remaining account, the contact
            // displayer for its name is loaded with 14.
            if (list == null) {
                return
            }
            for (account in list) {
                if (account == null) {
                    continue
                }
                AlimeiSdkProxy.getContactDisplayer(account.accountName).load(14)
            }
        }

        companion object {
            private val ipChange: IpChange? = null
        }

        override fun onException(e: AlimeiSdkException?) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(ipChange, "1048354322")) {
                ipChange!!.`ipc$dispatch`("1048354322", arrayOf<Any?>(this, e))
                return
            }
            AlimeilLogger.logErrorTaggedThrowable(TAG, "query accounts", e)
        }
    }

    /**
     * Runs on a long press of an event. Only a result of exactly true enables drag editing, while
     * false, null or an exception shows the not-organizer tip. If no calendar API exists for the
     * owner account, nothing happens.
     */
    private fun checkOrganizer(model: EventInstanceModel) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-345139647")) {
            ipChange!!.`ipc$dispatch`("-345139647", arrayOf<Any?>(this, model))
            return
        }
        val api = MailFacade.getCalendarApi(model.owerAccount)
        api?.isOrganizer(model.calendarId, model.organizer, object : ResultCallback<Boolean?> {
            private val ipChange: IpChange? = null

            override fun onSuccess(organizer: Boolean?) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "1281594030")) {
                    ipChange!!.`ipc$dispatch`("1281594030", arrayOf<Any?>(this, organizer))
                    return
                }
                if (organizer == true) {
                    CalendarAnalytics.trackWeekViewLongClickEdit()
                    editEventByDrag(model)
                } else {
                    ToastUtils2.showShortToast(ArtifactRegistry.getContext(), ArtifactRegistry.getContext().getString(ResourceIds.notOrganizerTip))
                }
            }

            override fun onException(e: AlimeiSdkException?) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "1693561786")) {
                    ipChange!!.`ipc$dispatch`("1693561786", arrayOf<Any?>(this, e))
                    return
                }
                AlimeilLogger.logErrorTaggedThrowable(TAG, "isOrganizer", e)
                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), ArtifactRegistry.getContext().getString(ResourceIds.notOrganizerTip))
            }
        })
    }

    private fun openEventDetail(model: EventInstanceModel) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "480065592")) {
            ipChange!!.`ipc$dispatch`("480065592", arrayOf<Any?>(this, model))
            return
        }
        if (calendarView == null) {
            return
        }
        CalendarAnalytics.trackDetailClick()
        // The detail screen receives the id, the start and end, the user's attendee status and the
        // system flag of the clicked instance.
        EventNavigation.openEventInfoScreen(
            calendarView!!.getFragment().activity,
            EventParams(
                model.id,
                model.startMillis,
                model.endMillis,
                model.selfAttendeeStatus,
                model.isSystem
            )
        )
    }

    /**
     * Builds a one-hour draft centred on the tapped time, rounded up to the next quarter hour, and
     * hands it to the week adapter. instanceId is one of the two new-event ids, so onEventBound
     * later creates an event rather than updating one.
     */
    private fun createNewEvent(calendar: Calendar, instanceId: String) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "346261803")) {
            ipChange!!.`ipc$dispatch`("346261803", arrayOf<Any?>(this, calendar, instanceId))
            return
        }
        val adapter: WeekView.PagingAdapter<EventInstanceModel> = editorState
        val model = EventInstanceModel()
        model.instanceId = instanceId
        val minute = calendar[Calendar.MINUTE]
        val remainder = minute % 15
        // Rounds the minute up to a multiple of 15. For example, 37 has remainder 7 and becomes
        // 45, while 45 stays 45. 52 becomes 60, which the lenient Calendar carries into the next
        // hour. Seconds and milliseconds are left as they were.
        calendar[Calendar.MINUTE] = minute - remainder + if (remainder == 0) 0 else 15
        val timeInMillis: Long = calendar.timeInMillis
        // Starts 1,800,000 ms (30 minutes) before the rounded time and ends 30 minutes after it,
        // so a tap at 10:37 gives a draft from 10:15 to 11:15.
        model.startMillis = timeInMillis - 1800000
        model.endMillis = timeInMillis + 1800000
        adapter.setDraft(model)
    }

    private fun obtainEvents(weekView: Boolean) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "71863293")) {
            ipChange!!.`ipc$dispatch`("71863293", arrayOf<Any?>(this, weekView))
            return
        }
        if (calendarView == null) {
            return
        }
        // weekView chooses both which stored range is queried and which adapter receives the
        // result.
        val start: Long = if (weekView) weekStartMillis else monthStartMillis
        val end: Long = if (weekView) weekEndMillis else monthEndMillis
        if (start <= 0 || end <= 0) {
            return
        }
        Logger2.warn(TAG, "obtainEvents, weekView=$weekView")
        // A null result leaves both adapters untouched. The week adapter takes the list with nulls
        // as is, while the month adapter gets only the non-null items.
        val list: List<EventInstanceModel?>? = CalendarDataCenter.queryEvents(start, end)
        if (list != null) {
            if (weekView) {
                editorState.submitList(list)
            } else {
                host.submitList(list.filterNotNull())
            }
        }
    }

    private fun updateEventTime(model: EventInstanceModel, start: Calendar, end: Calendar) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-1841390630")) {
            ipChange!!.`ipc$dispatch`("-1841390630", arrayOf<Any?>(this, model, start, end))
            return
        }
        if (calendarView == null) {
            return
        }
        // An event dropped back on its original times needs no update, so no detail is loaded.
        if (model.startMillis == start.timeInMillis && model.endMillis == end.timeInMillis) {
            return
        }
        val callback: ResultCallback<EventDetailModel?> = object : ResultCallback<EventDetailModel?> {
            private val ipChange: IpChange? = null

            override fun onSuccess(model: EventDetailModel?) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "493366893")) {
                    ipChange!!.`ipc$dispatch`("493366893", arrayOf<Any?>(this, model))
                    return
                }
                // This callback may arrive after destroy(), so it stops when the view is gone. A
                // null detail is also ignored.
                if (calendarView == null) {
                    return
                }
                if (model == null) {
                    return
                }
                // The loaded detail stays unchanged as the original, while the clone carries the
                // dragged start and end. updateEvent receives both.
                val model1: EventDetailModel = EventDetailModel.clone(model)
                model1.startMillis = start.timeInMillis
                model1.endMillis = end.timeInMillis
                // A non-empty rrule marks a repeating event, so the user picks between the two
                // recurring-edit options. The first choice maps to type 1 and any other to type 2.
                // Non-repeating events go straight through with type 1.
                if (!TextUtils.isEmpty(model.rrule)) {
                    val items: Array<String> = arrayOf(calendarView!!.getFragment().getString(ResourceIds.recurringEditFirstOption), calendarView!!.getFragment().getString(ResourceIds.recurringEditSecondOption))
                    val choiceDialog: ChoiceDialog = ChoiceDialog.create(calendarView!!.getFragment().activity)
                    choiceDialog.setTitle(ResourceIds.recurringEditTitle)
                    choiceDialog.setItemsFromArray(items)
                    // Touching outside the dialog does not dismiss it, so the dialog closes
                    // through the listener after a choice.
                    choiceDialog.setCanceledOnTouchOutside(false)
                    choiceDialog.setListener({ which ->
                        if (which == 0) {
                            updateEvent(model1, model, 1)
                        } else {
                            updateEvent(model1, model, 2)
                        }
                        choiceDialog.dismiss()
                    })
                    choiceDialog.show()
                } else {
                    updateEvent(model1, model, 1)
                }
            }

            override fun onException(e: AlimeiSdkException) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-981331527")) {
                    ipChange!!.`ipc$dispatch`("-981331527", arrayOf<Any?>(this, e))
                    return
                }
                Logger2.error(TAG, "loadEventDetail err", e)
            }
        }
        // The detail is loaded through the default account's API. If that API is null, nothing is
        // loaded and no update follows.
        val api: CalendarApi? = MailFacade.getCalendarApi(MailFacade.getAccountApi().getDefaultAccountName())
        api?.loadEventDetail(model.id, model.startMillis, model.endMillis, model.isSystem, callback)
    }

    /**
     * Opens the event creation screen for the dragged range. The source tag becomes "click_drag"
     * or "long_click_drag", depending on how the draft was started.
     */
    private fun createEventByDrag(start: Calendar, end: Calendar, longClick: Boolean) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "807981153")) {
            ipChange!!.`ipc$dispatch`("807981153", arrayOf<Any?>(this, start, end, longClick))
            return
        }
        val view = calendarView ?: return
        EventNavigation.createEventInRange(
            view.getFragment().activity,
            start.timeInMillis,
            end.timeInMillis,
            (if (longClick) "long_click" else "click") + "_drag"
        )
    }

    private fun registerTimeReceiver() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1330621896")) {
            ipChange!!.`ipc$dispatch`("1330621896", arrayOf<Any?>(this))
            return
        }
        // Both branches register the same three system actions on the fragment's activity. Only
        // the first passes RECEIVER_EXPORTED, when CommonUtils.needCompatTarget33 returns true. If
        // the view, fragment or activity is null, no receiver is registered.
        if (CommonUtils.needCompatTarget33(ArtifactRegistry.getContext())) {
            calendarView
                ?.getFragment()
                ?.activity
                ?.registerReceiver(
                    timeChangedReceiver,
                    IntentFilter().apply {
                        addAction(Intent.ACTION_DATE_CHANGED)
                        addAction(Intent.ACTION_TIMEZONE_CHANGED)
                        addAction(Intent.ACTION_TIME_CHANGED)
                    },
                    Context.RECEIVER_EXPORTED
                )
        } else {
            calendarView
                ?.getFragment()
                ?.activity
                ?.registerReceiver(
                    timeChangedReceiver,
                    IntentFilter().apply {
                        addAction(Intent.ACTION_DATE_CHANGED)
                        addAction(Intent.ACTION_TIMEZONE_CHANGED)
                        addAction(Intent.ACTION_TIME_CHANGED)
                    }
                )
        }
    }

    private fun unregisterTimeReceiver() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1928598753")) {
            ipChange!!.`ipc$dispatch`("1928598753", arrayOf<Any?>(this))
            return
        }
        // unregisterReceiver throws when the receiver is not registered, for example when
        // registration was skipped because the activity was null. The error is logged instead of
        // being passed on.
        try {
            calendarView?.getFragment()?.activity?.unregisterReceiver(timeChangedReceiver)
        } catch (th: Throwable) {
            Logger2.errorWithThrowable(TAG, th)
        }
    }

    private fun release() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-1447542585")) {
            ipChange!!.`ipc$dispatch`("-1447542585", arrayOf<Any?>(this))
            return
        }
        // Undoes registerListeners. removeCallbacksAndMessages(null) drops every pending post on
        // the handler, including the next tick.
        unregisterTimeReceiver()
        handler.removeCallbacksAndMessages(null)
        MailFacade.getStorage().unregisterEventListener(eventListener)
    }

    /**
     * Long-press edit for organizers: a copy of the event with a drag-prefixed instance id becomes
     * the week draft, so onEventBound later sends it to updateEventTime instead of creating an
     * event. The original is stored as the selected event, and then the week range is queried
     * again.
     */
    private fun editEventByDrag(model: EventInstanceModel) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "180852503")) {
            ipChange!!.`ipc$dispatch`("180852503", arrayOf<Any?>(this, model))
            return
        }
        val copy: EventInstanceModel = EventInstanceModel()
        model.copyTo(copy)
        // For example, instance id "abc" becomes "drag_abc".
        copy.instanceId = buildDragInstanceId(model.instanceId)
        editorState.setDraft(copy)
        CalendarDataCenter.selectedEvent = model
        Logger2.warn(TAG, "editEventByDrag weekView events call obtainEvents")
        obtainEvents(true)
    }

    /**
     * Attaches range and action listeners to the week adapter and range and item listeners to the
     * current month adapter. dismiss() calls it again after swapping the month adapter, which also
     * sets the week adapter's listeners again.
     */
    private fun bindListeners() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-1088587552")) {
            ipChange!!.`ipc$dispatch`("-1088587552", arrayOf<Any?>(this))
            return
        }
        editorState.setRangeListener(object : EventWeekAdapter.RangeListener {
            override fun onSelectedRangeChanged(start: Long, end: Long) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "388585180")) {
                    ipChange!!.`ipc$dispatch`("388585180", arrayOf<Any?>(this, start, end))
                    return
                }
                // A reported week range is stored and loaded only while the view is attached.
                if (calendarView != null) {
                    weekStartMillis = start
                    weekEndMillis = end
                    Logger2.warn(TAG, "week view loadMore obtainEvents")
                    obtainEvents(true)
                }
            }

            override fun onVisibleRangeChanged(start: Long, end: Long) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-1066313375")) {
                    ipChange!!.`ipc$dispatch`("-1066313375", arrayOf<Any?>(this, start, end))
                    return
                }
                // The data center is updated even after destroy(); the view is updated only while
                // it is present.
                CalendarDataCenter.setPeriodStart(start, end)
                calendarView?.setTimeRange(start, end)
            }
        })
        editorState.setActionListener(object : EventWeekAdapter.ActionListener {
            override fun onDayClicked(calendar: Calendar) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-116401518")) {
                    ipChange!!.`ipc$dispatch`("-116401518", arrayOf<Any?>(this, calendar))
                    return
                }
                CalendarAnalytics.trackWeekViewClick()
                createNewEvent(calendar, "new_event")
            }

            override fun onEventBound(event: EventInstanceModel?, start: Calendar, end: Calendar) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-8456214")) {
                    ipChange!!.`ipc$dispatch`("-8456214", arrayOf<Any?>(this, event, start, end))
                    return
                }
                if (event == null) {
                    return
                }
                // Dispatches on the draft's instance id. The two new-event ids set in
                // createNewEvent create an event. Any other id, such as a drag-prefixed copy, is
                // treated as moving an existing event.
                if (TextUtils.equals(NEW_EVENT_INSTANCE_ID, event.instanceId)) {
                    CalendarAnalytics.trackWeekViewClickConfirm()
                    createEventByDrag(start, end, false)
                } else if (TextUtils.equals(LONG_CLICK_NEW_INSTANCE_ID, event.instanceId)) {
                    CalendarAnalytics.trackWeekViewLongClickConfirm()
                    createEventByDrag(start, end, true)
                } else {
                    CalendarAnalytics.trackWeekViewLongClickEditConfirm()
                    updateEventTime(event, start, end)
                }
            }

            override fun onDayLongClicked(calendar: Calendar) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "2107873582")) {
                    ipChange!!.`ipc$dispatch`("2107873582", arrayOf<Any?>(this, calendar))
                    return
                }
                CalendarAnalytics.trackWeekViewLongClick()
                createNewEvent(calendar, "long_click_new_event")
            }

            override fun onEventClicked(eventModel: EventInstanceModel) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-399979992")) {
                    ipChange!!.`ipc$dispatch`("-399979992", arrayOf<Any?>(this, eventModel))
                    return
                }
                openEventDetail(eventModel)
            }

            override fun onEventLongClicked(eventModel: EventInstanceModel) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-665836276")) {
                    ipChange!!.`ipc$dispatch`("-665836276", arrayOf<Any?>(this, eventModel))
                    return
                }
                checkOrganizer(eventModel)
            }
        })
        host.setRangeListener(object : EventPagingAdapter.RangeListener {
            override fun onRangeChanged(start: Long, end: Long) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-632483174")) {
                    ipChange!!.`ipc$dispatch`("-632483174", arrayOf<Any?>(this, start, end))
                    return
                }
                if (calendarView != null) {
                    monthStartMillis = start
                    monthEndMillis = end
                    Logger2.warn(TAG, "monthViewAdapter loadMore")
                    obtainEvents(false)
                }
            }

            override fun onDateSelected(dateMillis: Long) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-1023300970")) {
                    ipChange!!.`ipc$dispatch`("-1023300970", arrayOf<Any?>(this, dateMillis))
                    return
                }
                // Truncates the selected date to local midnight, so 15:42:10.500 becomes
                // 00:00:00.000 on the same day. That instant is then passed as both the start and
                // the end of the view's range.
                val calendar: Calendar = Calendar.getInstance()
                calendar.timeInMillis = dateMillis
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                val startOfDay: Long = calendar.timeInMillis
                CalendarDataCenter.setPeriodStart(startOfDay)
                calendarView?.setTimeRange(startOfDay, startOfDay)
            }
        })
        host.setItemListener(object : EventPagingAdapter.ItemListener {
            override fun onDateBound(calendar: Calendar) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "219827260")) {
                    ipChange!!.`ipc$dispatch`("219827260", arrayOf<Any?>(this, calendar))
                    return
                }
                if (calendarView == null) {
                    return
                }
                // Opens event creation at the next-hour time supplied by CalendarDataCenter,
                // tagged as coming from the month view.
                EventNavigation.createEventAt(
                    calendarView!!.getFragment().activity,
                    CalendarDataCenter.getNextHourMillis(),
                    "month_view"
                )
            }

            override fun onItemBound(item: EventInstanceModel) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-1616133718")) {
                    ipChange!!.`ipc$dispatch`("-1616133718", arrayOf<Any?>(this, item))
                    return
                }
                openEventDetail(item)
            }
        })
    }

    /**
     * Has to run before the adapters are used. The receiver, tick and cache listener come first,
     * then the sync and account query, and then the adapter listeners.
     */
    override fun create() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1029070361")) {
            ipChange!!.`ipc$dispatch`("1029070361", arrayOf<Any?>(this))
            return
        }
        registerListeners()
        initAccounts()
        bindListeners()
    }

    /**
     * Reads and writes weekViewMode. Setting it also stores the value under "week_view_mode" in
     * the "alm_calendar" preferences, so init restores it next time.
     */
    override var mode: Int
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-1704253180")) {
                (ipChange!!.`ipc$dispatch`("-1704253180", arrayOf<Any?>(this)) as Int)
            } else weekViewMode
        }
        set(mode) {
            val ipChange = ipChange
            if (AndroidInstantRuntime.support(ipChange, "-372177530")) {
                ipChange!!.`ipc$dispatch`("-372177530", arrayOf<Any?>(this, mode))
                return
            }
            weekViewMode = mode
            PreferenceStore.putInt(ArtifactRegistry.getContext(), "alm_calendar", "week_view_mode", mode)
        }

    override fun destroy() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1928597531")) {
            ipChange!!.`ipc$dispatch`("1928597531", arrayOf<Any?>(this))
            return
        }
        // release() runs first because unregistering the receiver reaches the activity through
        // calendarView, which is cleared only afterwards.
        release()
        calendarView = null
    }

    override fun dismiss() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "877056326")) {
            ipChange!!.`ipc$dispatch`("877056326", arrayOf<Any?>(this))
            return
        }
        // A fresh month adapter replaces the old one, so its listeners are bound again before
        // refresh() starts a sync. The stored month range keeps its old values until the new
        // adapter reports one.
        setMonthAdapter(EventPagingAdapter())
        bindListeners()
        refresh()
    }

    private fun updateEvent(current: EventDetailModel, original: EventDetailModel, type: Int) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "1624599553")) {
            ipChange!!.`ipc$dispatch`("1624599553", arrayOf<Any?>(this, current, original, type))
            return
        }
        // The update goes through the owner account's API, with type 1 or 2 as chosen in
        // updateEventTime. Success shows a toast only while the view is attached. Failure is
        // logged and reported under "Calendar" with code 1001.
        val api: CalendarApi? = MailFacade.getCalendarApi(original.owerAccount)
        api?.updateEvent(current, original, type, original.isSystem, object : ResultCallback<Void?> {
            private val ipChange: IpChange? = null

            override fun onSuccess(v: Void?) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "-1059413164")) {
                    ipChange!!.`ipc$dispatch`("-1059413164", arrayOf<Any?>(this, v))
                    return
                }
                Logger2.info(TAG, "edit calendar success,owner account: " + original.owerAccount)
                if (calendarView == null) {
                    return
                }
                ToastUtils2.showShortToast(ArtifactRegistry.getContext(), ResourceIds.editEventSuccess)
            }

            override fun onException(e: AlimeiSdkException) {
                val ipChange = ipChange
                if (AndroidInstantRuntime.support(ipChange, "1977864588")) {
                    ipChange!!.`ipc$dispatch`("1977864588", arrayOf<Any?>(this, e))
                    return
                }
                Logger2.errorWithThrowable(TAG, e)
                ErrorReporter.report("Calendar", "1001", e.errorMsg, "")
            }
        })
    }

    /**
     * Prefixing the id with "drag_" keeps drag copies apart from the two new-event ids in
     * onEventBound.
     */
    private fun buildDragInstanceId(instanceId: String): String {
        val ipChange = ipChange
        return if (AndroidInstantRuntime.support(ipChange, "-1609896706")) {
            ipChange!!.`ipc$dispatch`("-1609896706", arrayOf<Any?>(this, instanceId)) as String
        } else DRAG_PREFIX + instanceId
    }

    private fun queryAccounts() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-215028686")) {
            ipChange!!.`ipc$dispatch`("-215028686", arrayOf<Any?>(this))
            return
        }
        MailFacade.getAccountApi().queryAllAccounts(AccountQueryCallback())
    }

    /**
     * Only swaps the adapter and binds no listeners. dismiss() follows it with bindListeners so
     * that the new adapter reports ranges and clicks.
     */
    fun setMonthAdapter(adapter: EventPagingAdapter) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-900775872")) {
            ipChange!!.`ipc$dispatch`("-900775872", arrayOf<Any?>(this, adapter))
            return
        }
        monthAdapter = adapter
    }

    /**
     * Exposes the single week adapter created in init. All week drafts and week lists go through
     * it.
     */
    override val editorState: EventWeekAdapter
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "1495451208")) {
                ipChange!!.`ipc$dispatch`("1495451208", arrayOf<Any?>(this)) as EventWeekAdapter
            } else weekAdapter
        }

    /**
     * Starts a sync of all accounts, passing false. It is called from initAccounts and from
     * dismiss().
     */
    override fun refresh() {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(ipChange, "-757432191")) {
            ipChange!!.`ipc$dispatch`("-757432191", arrayOf<Any?>(this))
            return
        }
        CalendarDataCenter.syncAllAccounts(false)
    }

    /**
     * Returns whichever month adapter is current, so the result changes after setMonthAdapter.
     */
    override val host: EventPagingAdapter
        get() {
            val ipChange = ipChange
            return if (AndroidInstantRuntime.support(ipChange, "-817960104")) {
                ipChange!!.`ipc$dispatch`("-817960104", arrayOf<Any?>(this)) as EventPagingAdapter
            } else monthAdapter
        }

    companion object {
        private val ipChange: IpChange? = null
        private const val TAG: String = "AllInOnePresenter"
        /**
         * createNewEvent sets these two ids from the day click and long-click handlers, and
         * onEventBound matches against them.
         */
        private const val NEW_EVENT_INSTANCE_ID: String = "new_event"
        private const val LONG_CLICK_NEW_INSTANCE_ID: String = "long_click_new_event"
        private const val DRAG_PREFIX: String = "drag_"
    }

    /**
     * Runs after the property initialisers, so weekAdapter and weekViewMode are set before any
     * method can be called.
     */
    init {
        weekAdapter = EventWeekAdapter()
        weekViewMode = PreferenceStore.getInt(ArtifactRegistry.getContext(), "alm_calendar", "week_view_mode", 100)
    }
}

/*
 * Keeps an in-memory cache of events per calendar and per time span, for account calendars and
 * system calendars, stored in CalendarDataCenter2. Callers read through queryEvents: it returns
 * cached events when every tracked calendar already covers the span, and otherwise it schedules a
 * background fill and returns null. A fill fetches only the part of the span that is not yet
 * cached for each calendar, then dispatches calendar_cache_data_update so the UI can query again.
 * Sync and visibility events from storage drop or patch the cache for the week around
 * lastPeriodStart, which setPeriodStart keeps current.
 */
package calendar.data

import app.account.api.Callback2
import app.account.api.FrameworkFacade
import android.os.SystemClock
import androidx.annotation.WorkerThread
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.alimei.sdk.model.calendar.CalendarModel
import com.alibaba.alimei.sdk.threadpool.ThreadPriority
import com.alibaba.android.calendarui.widget.weekview.WeekViewUtils
import app.event.EventListener
import app.event.EventMessage
import java.util.Calendar
import app.log3.AlimeilLogger
import app.account4.MailFacade
import app.task.TaskRunnerFactory

/**
 * 日历数据中心：按时间段缓存账户日历与系统日历的日程，
 * 监听日历同步与缓存通知事件，填充缓存后推送缓存更新事件。
 */
object CalendarDataCenter {
    private const val TAG = "CalendarDataCenter"
    var selectedEvent: EventInstanceModel? = null
    /**
     * Elapsed-realtime time of the last sync started by syncAllAccounts. Starting at 0 means a
     * first call is held back only if less than 10 seconds have passed since boot.
     */
    private var lastSyncTime = 0L
    /**
     * Shown period bounds in epoch milliseconds, -1 until setPeriodStart runs; getNextHourMillis
     * treats any value of 0 or less as unset.
     */
    private var periodStart = -1L
    private var periodEnd = -1L
    /**
     * Anchors the week that notify-driven and sync-driven refills cover; a value of 0 or less
     * makes getTodayStart fall back to the current time.
     */
    private var lastPeriodStart = -1L
    /**
     * Holds both the cached events and the spans each calendar already covers; every read and
     * write in this object goes through it.
     */
    private val cache = CalendarDataCenter2()

    /**
     * These subscriptions run once, on first access to the object, so storage events sent before
     * that access are not seen here.
     */
    init {
        MailFacade.getStorage().subscribe(
            EventListener { msg ->
                onSyncEvent(msg)
            }, "basic_SyncCalendar", "basic_UpdateAddCalendar"
        )
        MailFacade.getStorage().subscribe(
            EventListener { msg ->
                onFolderCacheNotify(msg)
            }, "calendar_folder_cache_data_update"
        )
        // Reading instance only forces the folder manager to be created along with this object;
        // the value is discarded.
        CalendarFolderManager.instance
    }

    //region 查询、写入与清理缓存
    /**
     * Public API
     * 根据时间段查询缓存中的事件；如缺失则触发异步填充并返回 null。
     */
    fun queryEvents(start: Long, end: Long): List<EventInstanceModel>? {
        // A true result means some tracked calendar has a gap. The caller gets null now and should
        // query again after the fill posts calendar_cache_data_update.
        val isEmptyInViewport = fillCacheIfNeeded(start, end)
        if (isEmptyInViewport) {
            return null
        }
        return cache.queryEvents(start, end)
    }

    /**
     * 将账户日历事件写入缓存。
     */
    private fun fillAccountEvents(
        start: Long,
        end: Long,
        eventMap: Map<String, List<EventInstanceModel>?>?,
        accountName: String?
    ) {
        // A null map writes nothing, so this call does not mark the span as filled.
        if (eventMap == null) {
            return
        }
        // The account name scopes the entries so that removeAccountCache can drop them; false
        // files them on the account side of the cache.
        cache.fillCache(start, end, eventMap, accountName, false)
    }

    /**
     * 将系统日历事件写入缓存。
     */
    private fun fillSystemEventsCache(
        start: Long,
        end: Long,
        eventMap: Map<String, List<EventInstanceModel>?>?
    ) {
        if (eventMap == null) {
            return
        }
        // System events carry no account name and use the true flag, which keeps them on the
        // system side of the cache.
        cache.fillCache(start, end, eventMap, null, true)
    }

    /**
     * Public API
     * 移除指定账户在缓存中的事件。
     */
    fun removeAccountCache(accountName: String?) {
        cache.removeAccount(accountName)
    }
    //endregion

    //region 缓存填充与查询（按可见日历/可见系统日历补齐当前视口）
    /**
     * Cache Fill & Query
     * 针对可见日历与可见系统日历进行逐项补缺，必要时异步触发填充。
     */
    private fun fillCacheIfNeeded(start: Long, end: Long): Boolean {
        val period = TimePeriod(start, end)
        // Snapshots of the calendars the cache tracks now; the same sets are handed to the
        // background task.
        val visibleAccountFolders = cache.getModels(false)
        val visibleSystemFolders = cache.getModels(true)

        val needFillAccount = needsFill(visibleAccountFolders, period, false)
        // When an account calendar already has a gap, the system check is skipped, because a fill
        // runs anyway. For example, with all account calendars cached and one system calendar
        // missing a day, the results are false and then true, and one fill is scheduled.
        val needFillSystem = needFillAccount || needsFill(visibleSystemFolders, period, true)

        if (needFillSystem) {
            AlimeilLogger.logErrorTagged(TAG, "check need fill cache")
            // Each query that finds a gap schedules its own task. Every task works out the gap
            // again per calendar, so a later task skips spans that an earlier one already filled.
            TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute {
                fillCacheAsync(visibleAccountFolders, visibleSystemFolders, period)
            }
        }
        return needFillSystem
    }

    /**
     * Cache Fill & Query
     * 在后台线程补齐账户/系统日历缓存，完成后通知缓存更新。
     */
    private fun fillCacheAsync(
        visibleAccountFolders: Set<CalendarModel>,
        visibleSystemFolders: Set<CalendarModel>,
        period: TimePeriod
    ) {
        // Account calendars are filled before system calendars, and one notification follows both
        // loops, not one per calendar.
        for (accountFolder in visibleAccountFolders) {
            fillModel(accountFolder, period, false)
        }
        for (settingFolder in visibleSystemFolders) {
            fillModel(settingFolder, period, true)
        }
        notifyCacheUpdated()
    }

    /**
     * Cache Fill & Query
     * 判断给定日历/系统日历在目标时间段是否存在缓存缺口。
     */
    private fun needsFill(
        folders: Set<CalendarModel>,
        period: TimePeriod,
        isSystemFolder: Boolean
    ): Boolean {
        // Stops at the first calendar with an uncovered sub-span; an empty set gives false.
        for (folder in folders) {
            val subSpan = cache.subtractCachedPeriod(folder, period, isSystemFolder)
            if (subSpan != null) {
                return true
            }
        }
        return false
    }

    /**
     * Cache Fill & Query
     * 计算差集区间并调用系统/账户拉取填充，仅补缺失片段。
     */
    @WorkerThread
    private fun fillModel(folder: CalendarModel, period: TimePeriod, isSystem: Boolean) {
        // The gap is worked out again on the worker thread, not taken from the caller's check, so
        // a span filled in the meantime is skipped.
        val subSpan = cache.subtractCachedPeriod(folder, period, isSystem) ?: return
        if (isSystem) {
            fillSystemEvents(folder.id, subSpan.start, subSpan.end)
        } else {
            // Account calendars are fetched by account name and server id, system calendars by
            // their numeric id.
            fillEventsCache(folder.accountName, folder.serverId, subSpan.start, subSpan.end)
        }
    }

    /**
     * Cache Fill & Query、下面这三个方法都是拉取数据：
     * 读取本地/系统日历事件并写入缓存。
     */
    @WorkerThread
    private fun fillEventsCache(accountName: String, folderId: String, start: Long, end: Long) {
        val calendarApi = MailFacade.getCalendarApi(accountName)
        // Without a calendar API this only logs. Nothing is cached, so the next query finds the
        // gap and schedules another fill.
        if (calendarApi != null) {
            val localEvents = calendarApi.syncQueryLocalEvents(start, end, folderId)
            AlimeilLogger.logDebugTagged(
                TAG,
                "queryEventsAndFillCache id=${accountName}_${folderId} result=${localEvents?.size}"
            )
            // A null result still reaches fillCache, wrapped in a one-entry map keyed by folderId,
            // because only a null map is dropped.
            fillAccountEvents(
                start,
                end,
                mapOf(Pair(folderId, localEvents)),
                accountName
            )
        } else {
            AlimeilLogger.logErrorTagged(TAG, "queryEventsAndFillCache fail for calendarApi is null")
        }
    }

    @WorkerThread
    private fun fillSystemEvents(calId: Long, start: Long, end: Long) {
        // System calendars are read through the default account's calendar API.
        val calendarApi =
            MailFacade.getCalendarApi(MailFacade.getAccountApi().defaultAccountName)
        if (calendarApi != null) {
            val localEvents = calendarApi.syncQuerySystemEvents(start, end, calId)
            AlimeilLogger.logDebugTagged(
                TAG,
                "querySystemEventsAndFillCache id=${calId} result=${localEvents?.size}"
            )
            fillSystemEventsCache(
                start,
                end,
                mapOf(Pair(calId.toString(), localEvents)),
            )
        } else {
            AlimeilLogger.logErrorTagged(TAG, "querySystemEventsAndFillCache fail for calendarApi is null")
        }
    }

    /**
     * Cache Fill & Query
     */
    @WorkerThread
    private fun fillAllSystemEvents(start: Long, end: Long) {
        val calendarApi =
            MailFacade.getCalendarApi(MailFacade.getAccountApi().defaultAccountName)
        if (calendarApi != null) {
            // Covers every system calendar in one call; a null result skips the write entirely.
            val systemEventsResult = calendarApi.syncQueryAllSystemEvents(start, end)
            AlimeilLogger.logDebugTagged(
                TAG,
                "queryAllSystemEventsAndFillCache  result=${systemEventsResult?.size}"
            )
            fillSystemEventsCache(
                start,
                end,
                systemEventsResult
            )
        } else {
            AlimeilLogger.logErrorTagged(TAG, "queryAllSystemEventsAndFillCache fail for calendarApi is null")
        }
    }

    fun refresh() {

    }
    //endregion

    //region 账号同步与缓存通知
    class AccountsCallback(private val force: Boolean) : Callback2<List<UserAccountModel>?> {
        override fun onSuccess(accounts: List<UserAccountModel>?) {
            accounts?.filterNotNull()?.forEach {
                MailFacade.getCalendarApi(it.accountName)?.startSyncCalendar(force)
            }
        }

        override fun onException(e: AlimeiSdkException?) {

        }
    }

    /**
     * Account & Sync
     * 触发所有账户的日历同步；非强制时 10 秒内只执行一次。
     */
    fun syncAllAccounts(force: Boolean) {
        // elapsedRealtime does not follow wall-clock changes. For example, with non-forced calls
        // at 100000 and 105000, the second returns early; a forced call always goes ahead and
        // resets the window.
        val now = SystemClock.elapsedRealtime()
        if (!force && (now - lastSyncTime) < 10_000) {
            return
        }
        // Recorded before the async account query, so a query that fails still uses up the window.
        lastSyncTime = now
        MailFacade.getAccountApi().queryAllAccounts(AccountsCallback(force))
    }

    /**
     * Both fields get the same start. getNextHourMillis reads periodStart and the shown period's
     * end, and getTodayStart reads lastPeriodStart.
     */
    fun setPeriodStart(start: Long, end: Long = start) {
        periodStart = start
        periodEnd = end
        lastPeriodStart = start
    }

    /**
     * Account & Sync
     * 处理Notify
     */
    private fun onFolderCacheNotify(msg: EventMessage?) {
        // Only status 1 with an account name is handled; the name is checked but not used after
        // that.
        if (msg == null || msg.status != 1) {
            return
        }
        msg.accountName ?: return
        val request = msg.data as? CacheUpdateRequest ?: return
        // A request with no flag set does nothing; no background task is started.
        if (!request.flagFirst && !request.flagSecond && !request.flagThird) {
            return
        }
        TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute {
          refreshFromNotify(request)
        }
    }

    /**
     * Account & Sync
     */
    private fun refreshFromNotify(request: CacheUpdateRequest) {
        val weekCalendarView = WeekViewUtils.Companion
        //todo 是否可以使用viewport的range?
        val today =
            weekCalendarView.getWeekRange(getTodayStart())
        val period = TimePeriod(today.first, today.second)
        if (request.flagFirst) {
            val manager = CalendarFolderManager.instance
            // Compares the account calendars the cache tracks with those the folder manager
            // reports as visible; each calendar in the difference is either added and filled, or
            // dropped.
            val diff = manager.diffVisibleFolders(cache.getModels(false),
                manager.getVisibleAccountFolders().values.flatten().toSet()
            )
            fillVisibleEvents(
                diff,
                period,
                false
            )
        }

        // Runs after the flagFirst fills and before the flagSecond diff. The clear also removes
        // what flagFirst just filled, and the system diff then sees the state left by this full
        // refill.
        if (request.flagThird) {
            //清除所有
            cache.clearAll()
            //重新填充所有系统日程缓存
            fillAllSystemEvents(period.start, period.end)
        }

        if (request.flagSecond) {
            val manager = CalendarFolderManager.instance
            val visibleSys = manager.getVisibleSystemFolders()
            val diff = manager.diffVisibleFolders(cache.getModels(true), visibleSys)
            fillVisibleEvents(
                diff,
                period,
                true
            )
        }
        // One notification after all flags, sent even when a fetch only logged.
        notifyCacheUpdated()
    }

    /**
     * Cache Fill & Query
     * 推送缓存已更新事件。
     */
    private fun notifyCacheUpdated() {
        // The framework account API may be null, which gives a message with a null account name.
        val accountName = FrameworkFacade.getAccountApi()?.defaultAccountName
        MailFacade.getStorage().dispatch(
            EventMessage(
                "calendar_cache_data_update",
                accountName,
                1
            )
        )
    }

    /**
     * Cache Fill & Query
     * 可见日历准备缓存并补齐数据，不可见日历从缓存中移除。
     */
    @WorkerThread
    private fun fillVisibleEvents(folders: Set<CalendarModel>, period: TimePeriod, isSystem: Boolean) {
        // Visible calendars are registered with prepareCache before their gap is filled; hidden
        // ones are removed from the cache and not fetched.
        for (folder in folders) {
            if (folder.visible) {
                cache.prepareCache(folder, isSystem)
                fillModel(folder, period, isSystem)
            } else {
                cache.removeModel(folder, isSystem)
            }
        }
    }
    //endregion

    //region 周期计算与日历同步事件入口
    /**
     * Viewport & Sync Entry
     * 日历同步事件入口：过滤 basic_SyncCalendar / basic_UpdateAddCalendar 事件，切到后台线程刷新对应日历。
     */
    private fun onSyncEvent(msg: EventMessage?) {
        if (msg == null || msg.status != 1) {
            return
        }
        val accountName = msg.accountName ?: return
        // param3 carries the calendar folder id that syncFolderEvents refreshes.
        val folderId = msg.param3 ?: return
        if (msg.action == "basic_SyncCalendar") {
            val value = msg.data
            // A non-positive Int from basic_SyncCalendar skips the refresh; data that is not an
            // Int goes on.
            if (value is Int && value <= 0) {
                return
            }
        }
        if (msg.action == "basic_UpdateAddCalendar") {
            val needRefresh = msg.data
            // For basic_UpdateAddCalendar, data equal to true ends handling here; false, null or
            // non-Boolean data goes on to a refresh.
            if (needRefresh is Boolean && needRefresh) {
                return
            }
        }
        TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute {
            syncFolderEvents(accountName, folderId)
        }
    }

    /**
     * Viewport & Sync Entry
     */
    private fun getTodayStart(): Calendar {
        // Truncates to local midnight in the default time zone; for example, a start at 18:40
        // becomes 00:00 the same day.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = if (lastPeriodStart <= 0) System.currentTimeMillis() else lastPeriodStart
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Viewport & Sync Entry
     * 单日历刷新：清空该日历缓存，按当前周期重新填充并推送缓存更新事件。
     */
    private fun syncFolderEvents(accountName: String, folderId: String) {
        // The folder's entries are removed before fetching again, so a fetch that returns no
        // events does not leave old ones showing. Only the current week is fetched again.
        cache.removeFolder(accountName, folderId)
        val weekCalendarView = WeekViewUtils.Companion
        val range = weekCalendarView.getWeekRange(getTodayStart())
        fillEventsCache(accountName, folderId, range.first, range.second)
        notifyCacheUpdated()
    }

    /**
     * Viewport & Sync Entry
     * 以周期起点（未设置或今天在所示周期内时取今天）的当前小时 + 1，返回对应整点的毫秒时间戳。
     */
    fun getNextHourMillis(): Long {
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        // The base day is today when no period is set or today lies in the shown period, else the
        // period's first day; the result is the current hour of day plus one on it, truncated to
        // the hour. For example, at 14:25 the result is 15:00 on the base day.
        calendar.timeInMillis = if (periodStart <= 0 || now.timeInMillis in periodStart..periodEnd) now.timeInMillis else periodStart
        // Setting the hour and then adding one rolls past midnight: at 23:10 the result is 00:00
        // on the next day.
        calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
        calendar.add(Calendar.HOUR, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
    //endregion
}

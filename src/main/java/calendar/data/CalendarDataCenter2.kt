/*
 * Keeps calendar event instances in memory, per calendar, on two separate sides (primary and
 * secondary), chosen by the isSecondary flag on several calls. For each side, fillCache stores
 * fetched events in an event store and widens or replaces a per-calendar TimePeriod that records
 * which time range has been fetched. subtractCachedPeriod uses that period to cut down later
 * fetches. queryEvents reads only the cache maps, and a calendar's events reach them only after
 * prepareCache has registered that calendar. When prepareCache finds existing events, it shares
 * the event store's set instead of copying it.
 */
package calendar.data

import app.context2.ArtifactRegistry
import app.log3.AlimeilLogger
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.alimei.sdk.model.calendar.CalendarModel
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class CalendarDataCenter2 {
    
    /**
     * Holds every event fetched for a calendar, even before prepareCache registers it; queryEvents
     * never reads this map.
     */
    private val primaryEvents: MutableMap<CalendarModel, MutableSet<EventInstanceModel>> = ConcurrentHashMap()
    private val secondaryEvents: MutableMap<CalendarModel, MutableSet<EventInstanceModel>> = ConcurrentHashMap()
    
    /**
     * Holds the calendars registered by prepareCache; these are the only sets queryEvents reads,
     * and fillCache updates them together with the event store.
     */
    private val primaryCache: MutableMap<CalendarModel, MutableSet<EventInstanceModel>> = ConcurrentHashMap()
    private val secondaryCache: MutableMap<CalendarModel, MutableSet<EventInstanceModel>> = ConcurrentHashMap()
    
    /**
     * Time range already fetched for each calendar; fillCache changes it in place and
     * subtractCachedPeriod reads it.
     */
    private val primaryPeriods: MutableMap<CalendarModel, TimePeriod> = ConcurrentHashMap()
    private val secondaryPeriods: MutableMap<CalendarModel, TimePeriod> = ConcurrentHashMap()

    /**
     * Builds a year_month_day_hour label in the default time zone for the debug log only; MONTH
     * starts at zero, so March gives 3.
     */
    private fun toCacheKey(time: Long): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = time
        }
        return "${calendar.get(Calendar.YEAR)}_${calendar.get(Calendar.MONTH) + 1}_${calendar.get(Calendar.DAY_OF_MONTH)}_${calendar.get(Calendar.HOUR_OF_DAY)}"
    }

    // Returns the part of the period not yet covered by the cached period, or null when it is fully covered.
    fun subtractCachedPeriod(calendarModel: CalendarModel, period: TimePeriod, isSecondary: Boolean): TimePeriod? {
        val cached = if (isSecondary) secondaryPeriods[calendarModel] else primaryPeriods[calendarModel]
        // With no recorded period for this calendar, the whole request still needs fetching.
        if (cached == null) {
            return period
        }
        // Trims only when the request overlaps the cached period and extends past it on at most
        // one side. With a cached period of 10-20: 15-30 gives 20-30, 5-15 gives 5-10, 12-18 gives
        // null, and both 5-30 and 25-30 come back whole.
        if ((period.start >= cached.start || period.end <= cached.end) &&
            period.start < cached.end && period.end > cached.start
        ) {
            if (period.start >= cached.start && period.end <= cached.end) {
                return null
            }
            return if (period.start >= cached.start) {
                TimePeriod(cached.end, period.end)
            } else {
                TimePeriod(period.start, cached.start)
            }
        }
        return period
    }

    /**
     * Drops the primary data of each folder the folder manager lists for the account; if the list
     * is null, nothing happens.
     */
    fun removeAccount(accountName: String?) {
        CalendarFolderManager.instance.getAccountFolders(accountName)?.forEach { folder ->
            val folderId = folder.serverId
            removeFolder(folder.accountName, folderId)
        }
    }

    fun removeFolder(accountName: String?, folderServerId: String) {
        CalendarFolderManager.instance.findFolder(accountName, folderServerId)?.let { folder ->
            primaryEvents.remove(folder)
            // Empties the cache set but keeps its key, so getModels(false) still lists the folder;
            // the secondary stores are not touched.
            primaryCache.get(folder)?.clear()
            primaryPeriods.remove(folder)
        }
    }

    /**
     * Resets only the secondary side: event sets and periods are removed, while cache entries stay
     * registered but empty.
     */
    fun clearAll() {
        secondaryEvents.clear()
        secondaryPeriods.clear()
        secondaryCache.values.forEach { it.clear() }
    }

    fun fillCache(
        startTime: Long, endTime: Long,
        events: Map<String, List<EventInstanceModel>?>,
        accountName: String?, isSecondary: Boolean
    ) {
        // An empty map records no period at all; a folder whose list is null or empty still gets
        // its period updated.
        if (events.isEmpty()) {
            return
        }
        
        val eventStore = if (isSecondary) secondaryEvents else primaryEvents
        val cacheStore = if (isSecondary) secondaryCache else primaryCache
        val periodStore = if (isSecondary) secondaryPeriods else primaryPeriods
        
        events.map { (folderId, eventList) ->
            val folder = if (isSecondary) {
                CalendarFolderManager.instance.findSystemFolder(folderId)
            } else {
                CalendarFolderManager.instance.findFolder(accountName, folderId)
            }
            
            folder?.let { cal ->
                periodStore[cal]?.let { period ->
                    if (ArtifactRegistry.isModeSecond()) {
                        AlimeilLogger.logDebugTagged(
                            "CalendarDataCenter",
                            "fill cache period, " + cal.accountName + "_" + cal.serverId +
                                ", current=" + toCacheKey(period.start) + "-" + toCacheKey(period.end) +
                                ", to=" + toCacheKey(startTime) + "-" + toCacheKey(endTime)
                        )
                    }

                    // Widen the cached period when the new range overlaps it, otherwise replace it.
                    if (startTime < period.start && endTime > period.end) {
                        period.start = startTime
                        period.end = endTime
                    } else if (startTime > period.end || endTime < period.start) {
                        // A disjoint range replaces the old one instead of merging with it: with a
                        // period of 10-20, a fill of 25-30 leaves the period at 25-30 only.
                        period.start = startTime
                        period.end = endTime
                    } else if (startTime < period.start || endTime > period.end) {
                        // When the new range overlaps and extends past one edge, only that edge
                        // moves: with 10-20, a fill of 15-30 gives 10-30, and 5-10 gives 5-20
                        // because touching ends count as overlap; 12-18 changes nothing.
                        if (startTime >= period.start) {
                            period.end = endTime
                        } else {
                            period.start = startTime
                        }
                    }
                } ?: run {
                    // The first fill for this calendar on this side records the requested range as
                    // it is.
                    periodStore[cal] = TimePeriod(startTime, endTime)
                }

                // Copies the list, so later changes to the caller's list do not reach the sets.
                val newEvents = eventList?.toList()
                if (!newEvents.isNullOrEmpty()) {
                    // Events build up here even before prepareCache. The cache receives them only
                    // if prepareCache already created its entry.
                    // EventInstanceModel has no equals: a period fetched again (a wider range holding the
                    // cached one comes back whole) replaces the occurrences (same id and start) held.
                    val again = newEvents.map { it.id to it.startMillis }.toSet()
                    // When prepareCache shared the event set, both entries are the same object;
                    // the second pass removes and re-adds the same events, so the set ends up
                    // unchanged.
                    for (held in listOfNotNull(eventStore.getOrPut(cal) { CopyOnWriteArraySet() }, cacheStore[cal])) {
                        // Matches on id and start, so each occurrence is held once: refetching id
                        // 7 starting at 1000 swaps the old object for the new one.
                        held.removeAll(held.filter { (it.id to it.startMillis) in again }.toSet())
                        held.addAll(newEvents)
                    }
                }
            }
        }
    }

    fun queryEvents(startTime: Long, endTime: Long): List<EventInstanceModel> {
        // Uses a HashSet, so an object found in both caches is returned once.
        val result = HashSet<EventInstanceModel>()
        
        // The overlap test is strict: an event that ends exactly at startTime, or starts exactly
        // at endTime, is left out.
        result.addAll(
            primaryCache.values.flatten().filter { it.endMillis > startTime && it.startMillis < endTime }
        )
        
        result.addAll(
            secondaryCache.values.flatten().filter { it.endMillis > startTime && it.startMillis < endTime }
        )
        
        return result.toList()
    }

    fun removeModel(calendarModel: CalendarModel, isSecondary: Boolean) {
        if (isSecondary) {
            // Matches by calendar id rather than by key equality, so a different CalendarModel
            // object with the same id removes the entry; only the cache entry goes, and the events
            // and period stay.
            secondaryCache.keys.associateBy { it.id }[calendarModel.id]?.let {
                secondaryCache.remove(it)
            }
        } else {
            primaryCache.keys.associateBy { it.id }[calendarModel.id]?.let {
                primaryCache.remove(it)
            }
        }
    }

    /**
     * Reuses the event store's set when one exists, so events fetched earlier show up in queries
     * at once. Otherwise it starts an empty set, which only later fills will populate. Calling it
     * again replaces the cache set.
     */
    fun prepareCache(calendarModel: CalendarModel, isSecondary: Boolean) {
        if (isSecondary) {
            secondaryCache[calendarModel] = secondaryEvents[calendarModel] ?: CopyOnWriteArraySet()
        } else {
            primaryCache[calendarModel] = primaryEvents[calendarModel] ?: CopyOnWriteArraySet()
        }
    }

    /**
     * Returns the cache map's live key set, not a copy.
     */
    fun getModels(isSecondary: Boolean): Set<CalendarModel> =
        (if (isSecondary) secondaryCache else primaryCache).keys
}

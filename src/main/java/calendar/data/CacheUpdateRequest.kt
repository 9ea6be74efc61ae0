package calendar.data

/**
 * What changed when the folder cache posts "calendar_folder_cache_data_update": the account
 * folders (flagFirst), the device's calendar folders (flagSecond), and whether the events must be
 * refetched after a sync (flagThird).
 */
data class CacheUpdateRequest(
    val flagFirst: Boolean,
    val flagSecond: Boolean,
    val flagThird: Boolean
)

/*
 * Keeps an in-memory cache of calendar folders, grouped by account name plus one set of local
 * system calendars, and dispatches a "calendar_folder_cache_data_update" event whenever the
 * visible folders may have changed. On init it subscribes to storage events, loads every account's
 * folders and the system folders on a worker task, and only then sets ready. Before ready, folder
 * update events trigger full reloads; after it, each incoming folder is merged into the cache by
 * id. Logout or reset removes an account's folders. Change flags passed on in CacheUpdateRequest
 * come from diffVisibleFolders.
 */
package calendar.data

import android.Manifest
import android.provider.CalendarContract
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.account.api.Callback2
import app.account.api.FrameworkFacade
import app.context2.ArtifactRegistry
import app.event.EventListener
import app.event.EventMessage
import app.log4.Logger2
import app.task.TaskRunnerFactory
import app.util4.CollectionUtils2
import app.util4.MainHandler
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.model.calendar.CalendarModel
import com.alibaba.alimei.sdk.threadpool.ThreadPriority
import com.alibaba.mail.base.permission.PermissionChecker2
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import app.account4.MailFacade

object CalendarFolderManager {

    @JvmField
    val instance = this

    private const val TAG = "CalendarFolder"
    private const val SYSTEM_TAG = "system_local_folder"

    /**
     * Stays false until the initial load in init finishes; folderDataListener defers to full
     * reloads while it is false, and systemDataListener ignores events.
     */
    private val ready = AtomicBoolean(false)

    /**
     * Read once when the object is created and afterwards changed only through
     * setHasCalendarPermission; refreshSystemFolders queries nothing while it is false.
     */
    @Volatile
    private var hasCalendarPermission = PermissionChecker2.hasPermission(
        ArtifactRegistry.context,
        Manifest.permission.READ_CALENDAR
    )

    private val accountFolders: MutableMap<String, MutableSet<CalendarModel>> = ConcurrentHashMap()

    private val systemFolders: MutableSet<CalendarModel> = CopyOnWriteArraySet()

    /**
     * Folder id to account name, used by getFolderAccountName to resolve shared folders through
     * their parent id. folderDataListener only adds missing ids, while refreshAccountFolders
     * overwrites existing ones.
     */
    private val folderAccountNames: MutableMap<Long, String> = ConcurrentHashMap()

    private val logoutListener = EventListener {
        // Only logout and reset_data actions with status 1 get past these checks.
        if (!"logout".equals(it?.action, ignoreCase = true) && !"reset_data".equals(it?.action, ignoreCase = true)) {
            return@EventListener
        }

        if (it?.status != 1) {
            return@EventListener
        }

        // Prefers the account from a UserAccountModel payload and falls back to the event's own
        // account name.
        val accountName = (it.data as? UserAccountModel)?.accountName ?: it.accountName

        // For each cached folder, the sync state of that folder's account is cleared and its id
        // mapping dropped before the account's set is removed.
        accountFolders[accountName]?.forEach { folder ->
            CalendarSyncManager.clearAccount(folder.accountName)
            folderAccountNames.remove(folder.id)
        }

        accountFolders.remove(accountName)

        // Always reports an account change here, without diffing.
        postCacheUpdate(true, false, false)
    }

    private val folderDataListener = EventListener { event ->
        if (event?.status != 1) {
            return@EventListener
        }

        // A non-list payload is ignored; non-CalendarModel items and folders whose account cannot
        // be resolved are skipped.
        val folders = event.data as? List<*> ?: return@EventListener

        var accountFolderChanged = false
        var systemFolderChanged = false

        // accounts whose folders are reloaded from the database while the cache is not ready yet
        var inactiveMoreFolders: HashSet<String>? = null

        folders.forEach { data ->
            if (data !is CalendarModel) {
                return@forEach
            }

            val accountName = data.getFolderAccountName() ?: return@forEach

            // Nothing is merged before ready. Non-system folders only record their account for a
            // reload, but the set is created even for system folders, so a batch with only system
            // folders still reaches refreshSystemFolders below.
            if (!ready.get()) {
                if (inactiveMoreFolders == null) {
                    inactiveMoreFolders = hashSetOf()
                }

                if (!data.isSystem) {
                    inactiveMoreFolders!!.add(accountName)
                }
                return@forEach
            }

            // Merge by id: the cached entry with the same id is dropped and the incoming model
            // added, and every other entry is kept as it was.
            val originalFolders = if (data.isSystem) {
                systemFolders
            } else {
                accountFolders.getOrPut(accountName) { hashSetOf() }
            }

            val oldFolderMapping = originalFolders.associateBy { it.id }.toMutableMap()
            val oldFolders = hashSetOf<CalendarModel>().also { it.addAll(originalFolders) }

            oldFolderMapping.remove(data.id)
            val newFolders = oldFolderMapping.map { it.value }.toMutableSet().also { it.add(data) }

            val changed = diffVisibleFolders(oldFolders, newFolders).isNotEmpty()

            if (data.isSystem) {
                systemFolderChanged = systemFolderChanged || changed
            } else {
                accountFolderChanged = accountFolderChanged || changed
            }

            // Cleared and refilled in place, so the instance held in accountFolders or
            // systemFolders stays the same.
            originalFolders.clear()
            originalFolders.addAll(newFolders)

            // Keeps the first mapping seen for an id.
            if (!folderAccountNames.containsKey(data.id)) {
                folderAccountNames[data.id] = data.accountName
            }
        }

        // The reload runs on a worker task because the refresh methods are worker-thread code.
        // When it runs, the merge flags are still false, since nothing was merged before ready.
        inactiveMoreFolders?.let { awaitUpdateFolders ->
            TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute {
                awaitUpdateFolders.forEach { accountName ->
                    accountFolderChanged = refreshAccountFolders(accountName) || accountFolderChanged
                }

                systemFolderChanged = refreshSystemFolders() || systemFolderChanged
                postCacheUpdate(accountFolderChanged, systemFolderChanged, false)
            }
        } ?: run {
            postCacheUpdate(accountFolderChanged, systemFolderChanged, false)
        }
    }

    private val systemDataListener = EventListener {
        if (it?.status != 1) {
            return@EventListener
        }

        // After ready, the system folders are re-queried off the calling thread and the update is
        // posted with postSync set to true.
        if (ready.get()) {
            TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute { postSystemCacheUpdate() }
        }
    }

    /**
     * The subscriptions come before the initial load, so folder events that arrive while ready is
     * false take the deferred-reload path.
     */
    init {
        CalendarSyncManager.initialize()
        MailFacade.getStorage().subscribe(folderDataListener, "calendar_folder_data_update")
        MailFacade.getStorage().subscribe(systemDataListener, "calendar_system_data_update")
        MailFacade.getStorage().subscribe(logoutListener, "logout", "reset_data")

        MailFacade.getAccountApi().queryAllAccounts(object : Callback2<List<UserAccountModel?>> {
            override fun onSuccess(users: List<UserAccountModel?>?) {
                TaskRunnerFactory.create(TAG, ThreadPriority.NORMAL).execute {
                    var accountChanged = false
                    // Null or empty account names are filtered out before the !! dereference.
                    users?.filter { !it?.accountName.isNullOrEmpty() }?.forEach { user ->
                        accountChanged = refreshAccountFolders(user!!.accountName) || accountChanged
                    }

                    val systemChanged = refreshSystemFolders()
                    // Set only when the account query succeeds and both loads have finished;
                    // onException only logs, and ready stays false.
                    ready.set(true)

                    postCacheUpdate(accountChanged, systemChanged, false)
                }
            }

            override fun onException(e: AlimeiSdkException?) {
                Logger2.errorWithThrowable(TAG, e)
            }
        })

        // Watches calendar provider events, including descendant URIs; a registration failure is
        // only logged.
        try {
            ArtifactRegistry.context.applicationContext.contentResolver.registerContentObserver(
                CalendarContract.Events.CONTENT_URI, true,
                CalendarObserver(MainHandler.getInstance()))
        } catch (e: Exception) {
            ArtifactRegistry.getLogger().log(TAG, "registerSystemEventContentObserver failed")
        }
    }

    private fun postSystemCacheUpdate() {
        postCacheUpdate(false, refreshSystemFolders(), true)
    }

    /**
     * Dispatches one event tagged with the default account name, with status 1 and the three flags
     * carried in a CacheUpdateRequest.
     */
    private fun postCacheUpdate(
        accountFolderChanged: Boolean,
        systemFolderChanged: Boolean,
        postSync: Boolean
    ) {
        MailFacade.getStorage().dispatch(EventMessage("calendar_folder_cache_data_update", FrameworkFacade.getAccountApi()?.defaultAccountName, 1).apply {
            data = CacheUpdateRequest(accountFolderChanged, systemFolderChanged, postSync)
        })
    }

    @WorkerThread
    private fun refreshAccountFolders(accountName: String): Boolean {
        // Returns false and leaves the cache untouched when the account has no calendar API or the
        // query returns null. Otherwise the account's set is replaced whole.
        MailFacade.getCalendarApi(accountName)?.run {
            val folders = queryMainAccountWithShared(accountName, false) ?: return false
            val newFolders = folders.filterNotNull()
                .also {
                    it.forEach { folder ->
                        folderAccountNames[folder.id] = folder.accountName
                    }
                }
                .toMutableSet()

            // If the account had no entry yet, the old set is null, so every visible new folder
            // counts as a change.
            val changed = diffVisibleFolders(accountFolders[accountName], newFolders).isNotEmpty()
            accountFolders[accountName] = newFolders
            return changed
        } ?: return false
    }

    @WorkerThread
    private fun refreshSystemFolders(): Boolean {
        // Returns false without clearing anything, so folders loaded earlier stay in
        // systemFolders.
        if (!hasCalendarPermission) {
            return false
        }

        val accountName = FrameworkFacade.getAccountApi().defaultAccountName
        if (TextUtils.isEmpty(accountName)) {
            return false
        }

        MailFacade.getCalendarApi(accountName)?.run {
            val folders = querySystemFolders()
            val newFolders = folders.toSet()
            val changed = diffVisibleFolders(systemFolders, newFolders).isNotEmpty()

            systemFolders.clear()
            systemFolders.addAll(newFolders)
            return changed
        } ?: return false
    }

    /**
     * Does nothing when the value is unchanged; otherwise refreshSystemFolders runs synchronously
     * on the caller's thread.
     */
    fun setHasCalendarPermission(hasPermission: Boolean) {
        if (hasPermission == this.hasCalendarPermission) {
            return
        }

        this.hasCalendarPermission = hasPermission
        postCacheUpdate(false, refreshSystemFolders(), false)
    }

    /**
     * Returns the folders whose visibility differs between the two sets, matching models by equals
     * and hashCode. A null set acts as empty. A new folder with no old match counts as previously
     * hidden. Example: old {A visible} and new {B visible}, with A not equal to B, returns B plus
     * a copy of A with visible set to false.
     */
    fun diffVisibleFolders(
        oldFolders: Set<CalendarModel>?,
        newFolders: Set<CalendarModel>?
    ): Set<CalendarModel> {

        val changedFolders = HashSet<CalendarModel>()
        val oldMapping = HashMap<CalendarModel, Boolean>()

        oldFolders?.forEach { oldMapping[it] = it.visible }

        newFolders?.forEach {
            // Removing the match here leaves only old folders that are gone from the new set in
            // oldMapping. A missing entry defaults to false, so a new hidden folder is no change.
            val oldVisibility = oldMapping.remove(it) ?: false
            if (it.visible != oldVisibility) {
                changedFolders.add(it)
            }
        }

        oldMapping.keys.forEach {
            if (it.visible) {
                // A copy is returned so the cached model's visible flag is not modified.
                changedFolders.add(it.copy().also { it.visible = false })
            }
        }

        return changedFolders
    }

    /**
     * Returns the key of the first folder with this parentId, in HashMap iteration order. The
     * system set is searched too, under its SYSTEM_TAG key. With no match, or with an empty cache,
     * it returns the default account name.
     */
    fun getAccountNameForParentId(parentId: Long): String {
        val allFolders = getAllFolders()
        if (allFolders.isEmpty()) {
            return MailFacade.getAccountApi().defaultAccountName
        }

        allFolders.forEach { (account, folders) ->
            if (TextUtils.isEmpty(account) || CollectionUtils2.isCollectionEmpty(folders)) {
                return@forEach
            }

            folders.forEach {
                if (it.parentId == parentId) {
                    return account
                }
            }
        }

        return MailFacade.getAccountApi().defaultAccountName
    }

    /**
     * The map is new, but its values are the live cached sets, not copies.
     */
    fun getAllFolders(): Map<String, Set<CalendarModel>> {
        return hashMapOf<String, Set<CalendarModel>>().also {
            accountFolders.forEach { (account, folders) -> it[account] = folders }
            it[SYSTEM_TAG] = systemFolders
        }
    }

    /**
     * Searches account folders only. It compares against each folder's own accountName, not
     * getFolderAccountName, so a null accountName matches only folders whose accountName is null.
     */
    fun findFolder(accountName: String?, folderServerId: String): CalendarModel? {
        accountFolders.values.flatten().forEach { calendar ->
            if (accountName == calendar.accountName && folderServerId == calendar.serverId) {
                return calendar
            }
        }
        return null
    }

    fun findSystemFolder(folderServerId: String): CalendarModel? {
        systemFolders.forEach { calendar ->
            if (folderServerId == calendar.serverId) {
                return calendar
            }
        }
        return null
    }

    /**
     * Returns a new filtered set, detached from the cache.
     */
    fun getVisibleSystemFolders(): Set<CalendarModel> {
        return systemFolders.filter { it.visible }.toSet()
    }

    /**
     * Each value is a new set holding only visible folders, so hidden folders never appear in the
     * result.
     */
    fun getVisibleAccountFolders(): Map<String, Set<CalendarModel>> {
        return hashMapOf<String, Set<CalendarModel>>().also {
            accountFolders.forEach { (account, folders) -> it[account] = folders.filter { folder -> folder.visible }.toSet() }
        }
    }

    /**
     * Returns the live cached set, or null for a null or unknown account.
     */
    fun getAccountFolders(accountName: String?): Set<CalendarModel>? {
        return accountName?.let { accountFolders[accountName] }
    }

    // shared folders belong to the account of their parent folder
    fun CalendarModel.getFolderAccountName(): String? {
        // Returns null for a shared folder whose parent id is not mapped yet, and
        // folderDataListener then skips that folder.
        return if (isSystem || !sharedAccount) accountName
        else folderAccountNames[parentId]
    }
}

/*
 * Adapts a list of MailSnippetModel into a multi-type RecyclerView list, picking one of four item
 * delegates per mail and binding each item view back to this adapter as its data source. Selection
 * lives in selectedMails keyed by serverId; selection changes re-run convert on every tracked
 * holder so the activated state updates without a data notification, then report the count to
 * countListener. Mails given to addItemsAndNotify wait in the pending sets: replaceData filters
 * them out, flushPendingRemovals deletes them through the mail loader, and sortAndReload puts them
 * back into the list. A settings observer registered in init posts a rebind of visible items until
 * onDataChanging unregisters it.
 */
package com.alibaba.alimei.ui.library.adapter

import app.account.util.MailUtils
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.DiffUtil
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentObserver
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper
import com.alibaba.alimei.sdk.displayer.comparator.MailComparator
import com.alibaba.alimei.sdk.model.FolderModel
import com.alibaba.alimei.sdk.model.MailSnippetModel
import com.alibaba.alimei.sdk.model.SettingGroupModel
import com.alibaba.alimei.ui.library.MailSupport
import com.alibaba.alimei.ui.library.ResourceDrawables
import com.alibaba.alimei.ui.library.maillist.AbsMailItemView
import com.alibaba.alimei.ui.library.maillist.MailItemAttEventView
import com.alibaba.alimei.ui.library.maillist.MailItemAttachmentView
import com.alibaba.alimei.ui.library.maillist.MailItemEventView
import com.alibaba.alimei.ui.library.maillist.MailItemView
import com.alibaba.mail.base.IntValueCallback
import com.alibaba.mail.base.activity.base.BaseActivity
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView
import com.alibaba.mail.base.component.recyclerview.adapter.MultiItemTypeAdapter
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import app.mail.api.DatasourceManager
import app.util2.TimeUtils
import app.account.api.AccountChangeListener
import app.account.api.FrameworkFacade
import app.account4.MailFacade
import maillist.MailListDataSource
import delegate.ItemViewDelegate
import com.alibaba.alimei.restfulapi.utils.CollectionUtils
import app.util4.MainHandler
import java.util.Collections

/**
 * When mailboxId is non-empty, init loads the account and readOnly at once; otherwise they stay at
 * null and true until setMailboxId receives a non-empty id.
 */
class CMailRecyclerListAdapter(activity: BaseActivity,
                               mailboxId: String?, recyclerView: CommonRecyclerView?) :
        MultiItemTypeAdapter<MailSnippetModel>(activity), MailListDataSource {
    /**
     * Used as the context for every item view built by the four delegates.
     */
    private var activity: BaseActivity = activity

    private var folderId: String? = null

    private var folder: FolderModel? = null

    private var loadMoreEnabled = false

    private var account: UserAccountModel? = null
    /**
     * Starts at SELECTION_MODE_NORMAL (2); only SELECTION_MODE_CHOOSE (1) makes isSelectionMode
     * and isEmpty return true.
     */
    private var selectionMode = SELECTION_MODE_NORMAL
    /**
     * Keyed by serverId, so a reloaded copy of a mail still counts as selected, and two mails with
     * the same serverId occupy one entry.
     */
    private val selectedMails = HashMap<String, MailSnippetModel>()
    private val nameCache = LongSparseArray<String>()
    /**
     * Keyed by the raw timestamp in milliseconds, so each distinct time is formatted once until
     * clearCachesAndRefresh empties it.
     */
    private val folderNameCache = LongSparseArray<String>()
    private var recyclerView: CommonRecyclerView? = recyclerView
    private var mailboxId: String? = mailboxId
    /**
     * Any value of zero or below means multi-select has no limit; singleSelect ignores it
     * entirely.
     */
    private var maxSelection = -1
    private var singleSelect = false
    private var readOnly = true
    /**
     * Set by selectAll and by onDataUpdated, cleared by deselecting or clearSelection; isAllLoaded
     * also turns true when the selection count reaches the mail count.
     */
    private var allLoaded = false
    private var deleteOnServer = false
    /**
     * pendingRemoveMails and pendingRemoveIds are filled, flushed and cleared together; the linked
     * sets keep insertion order and drop repeated entries.
     */
    private var pendingRemoveMails: MutableSet<MailSnippetModel> = LinkedHashSet()
    private var pendingRemoveIds: MutableSet<String> = LinkedHashSet()

    /**
     * Any non-zero value makes isLoading return true.
     */
    private var loadingFooterCount = 0
    private var countListener: IntValueCallback? = null
    private var checkStates: MutableMap<String, Boolean> = LinkedHashMap()
    private val serverIdSet = HashSet<String>()
    /**
     * Every holder ever created, whether bound or not; the rebind loops walk this list instead of
     * calling notifyDataSetChanged.
     */
    private val holders = ArrayList<ViewHelperHolder>()
    /**
     * Starts as an instance with no members of its own, so getAttachmentModel returns a non-null
     * observer.
     */
    private var attachmentCallback: AttachmentObserver? = EmptyAttachmentCallback()

    /**
     * A single instance is kept so onDataChanging can remove a queued post of exactly this
     * runnable.
     */
    private val refreshRunnable = Runnable {
        // 邮件列表需要刷新
        refreshVisibleItems()
    }

    private val settingListener: AccountChangeListener = object : AccountChangeListener {
        override fun onChanged(modelClass: Class<out DataGroupModel?>?, model: DataGroupModel?) {
            // Only changes to SettingGroupModel trigger a rebind; other data group types are
            // ignored.
            if (model !is SettingGroupModel) {
                return
            }
            // Posting to the main handler runs the rebind on the main thread, where item views may
            // be touched.
            MainHandler.getInstance().post(refreshRunnable)
        }
    }

    override fun isSelectionMode(): Boolean {
        return selectionMode == SELECTION_MODE_CHOOSE
    }

    override fun getUserAccount(): UserAccountModel? {
        return account
    }

    /**
     * Returns a fresh list, and an empty one outside choose mode even if selectedMails still holds
     * entries.
     */
    fun getSelectedMails(): List<MailSnippetModel> {
        val list: MutableList<MailSnippetModel> = ArrayList(selectedMails.size)
        if (isSelectionMode()) {
            list.addAll(selectedMails.values)
        }
        return list
    }

    fun setMailboxId(mailboxId: String?) {
        // An empty id or the current id changes nothing, so pending removals are not flushed in
        // those cases.
        if (TextUtils.isEmpty(mailboxId) || TextUtils.equals(mailboxId, this.mailboxId)) {
            return
        }
        // Flushing before the id changes makes the pending mails get deleted through the loader of
        // the mailbox they came from.
        flushPendingRemovals()
        this.mailboxId = mailboxId
        account = FrameworkFacade.getDataStore().getUserAccount(this.mailboxId)
        readOnly = MailUtils.isValidAccount(mailboxId)
    }

    /**
     * Switching mode rebinds visible rows but leaves selectedMails untouched and does not notify
     * countListener.
     */
    fun setSelectionMode(selectionMode: Int) {
        if (selectionMode == this.selectionMode) {
            return
        }

        this.selectionMode = selectionMode

        // 修改item状态
        for (holder in holders) {
            val position = holder.adapterPosition
            // Skips header rows; a holder no longer attached reports adapterPosition -1, which is
            // below any header count of zero or more and is skipped too.
            if (position < headerCount) {
                continue
            }
            val mail = getItem(position)
            if (mail is MailSnippetModel) {
                convert(holder, mail)
            }
        }
    }

    fun selectAll() {
        selectedMails.clear()
        // Selects only the mails currently in data; with 30 loaded mails, 30 entries are stored
        // and 30 is reported to countListener.
        allLoaded = true
        for (mail in data) {
            selectedMails[mail.serverId] = mail
        }

        // 修改item状态
        for (holder in holders) {
            val position = holder.adapterPosition
            if (position < headerCount) {
                continue
            }
            val mail = getItem(position)
            if (mail is MailSnippetModel) {
                convert(holder, mail)
            }
        }
        notifySelectionChanged()
    }

    fun clearSelection() {
        selectedMails.clear()
        // Deselecting everything also clears allLoaded, so isAllLoaded falls back to comparing
        // counts.
        allLoaded = false

        // 修改item状态
        for (holder in holders) {
            val position = holder.adapterPosition
            if (position < headerCount) {
                continue
            }
            val mail = getItem(position)
            if (mail is MailSnippetModel) {
                convert(holder, mail)
            }
        }
        notifySelectionChanged()
    }

    private fun notifySelectionChanged() {
        if (countListener != null) {
            countListener!!.onValueChanged(selectedMails.size)
        }
    }

    // 单选/多选，修改item状态
    fun toggleSelection(mail: MailSnippetModel) {
        // 1. 多选
        // 2. 单选
        if (isSelected(mail)) {
            // Removing any mail means the selection can no longer be all mails, so allLoaded is
            // reset.
            selectedMails.remove(mail.serverId)
            allLoaded = false
        } else {
            val selectedCount = selectedMails.size
            if (singleSelect) {
                // In single-select, the previous selection is dropped so at most one mail stays
                // selected.
                if (selectedCount > 0) {
                    // 单选时，清除之前的选择
                    selectedMails.clear()
                }
            } else {
                // 多选时，判断超过最大选择数量没有
                if (maxSelection > 0) {
                    // With maxSelection 5 and 5 already selected, the call returns before
                    // rebinding or notifying, so the tap has no visible effect.
                    if (maxSelection <= selectedCount) {
                        return
                    }
                }
            }
            selectedMails[mail.serverId] = mail
        }

        // 修改item状态
        for (holder in holders) {
            val position = holder.adapterPosition
            if (position < headerCount) {
                continue
            }
            val item = getItem(position)
            if (item is MailSnippetModel) {
                convert(holder, item)
            }
        }
        notifySelectionChanged()
    }

    private fun isSelected(mail: MailSnippetModel): Boolean {
        // The size check only short-circuits the lookup; the result is the same as containsKey
        // alone.
        return selectedMails.size > 0 && selectedMails.containsKey(mail.serverId)
    }

    /**
     * Reports the same value as isSelectionMode: true only in choose mode.
     */
    override fun isEmpty(): Boolean {
        return selectionMode == SELECTION_MODE_CHOOSE
    }

    /**
     * Returns whether the given serverId is selected; BaseMailItemType uses it to set each row's
     * activated state.
     */
    override fun isFolderVisible(mailId: String): Boolean {
        return selectedMails.containsKey(mailId)
    }

    /**
     * Does not touch data or notify; the mails are only recorded so the next replaceData hides
     * them and the next flush deletes them.
     */
    fun addItemsAndNotify(mails: List<MailSnippetModel>?) {
        // A null or empty list returns here, so the earlier pending mails are not flushed.
        if (CollectionUtils.isEmpty(mails)) {
            return
        }
        // 先删除已有的 pendingRemove 邮件，再记录新的待删除邮件
        flushPendingRemovals()
        if (mails != null) {
            for (mail in mails) {
                pendingRemoveMails.add(mail)
                pendingRemoveIds.add(mail.serverId)
            }
        }
    }

    override fun getItemType(position: Int): Int {
        // Positions outside data return 1, the same value as EMAIL_PLAIN.
        if (position >= 0 && position < data.size) {
            return super.getItemType(position)
        }
        return 1
    }

    /**
     * Compares only id, so two snapshots of one mail with different fields count as the same
     * content here.
     */
    override fun areContentsTheSame2(oldItem: Any?, newItem: Any?): Boolean {
        if (oldItem is MailSnippetModel && newItem is MailSnippetModel) {
            val oldMail = oldItem
            val newMail = newItem
            if (oldMail.id != newMail.id) {
                return false
            }
            return true
        }
        return false
    }

    override fun onDataChanging() {
        super.onDataChanging()
        // Old holders are forgotten here; rebind loops reach only holders created after this call.
        holders.clear()
        // This drops a queued settings refresh before the data changes.
        MainHandler.getInstance().removeCallbacks(refreshRunnable)
        val datasourceManager = DatasourceManager.getInstance()
        // The observer is registered only in init, so after this call settings changes no longer
        // rebind rows.
        datasourceManager.unregisterObserver(SettingGroupModel::class.java, settingListener)
    }

    /**
     * In choose mode, prunes the selection to mails still present. Example: selected {a,b,c}, new
     * data {a,c,d}: b is dropped, 2 < 3 so allLoaded is false, and 2 is reported.
     */
    override fun onDataUpdated(data: List<Any?>?) {
        super.onDataUpdated(data)

        // 不是多选取邮件时 不管
        if (!isSelectionMode()) {
            return
        }

        if (CollectionUtils.isEmpty(this.data)) {
            // The empty-data branch clears the selection without calling notifySelectionChanged.
            selectedMails.clear()
            allLoaded = false
        } else { // 遍历并填充 serverId 到 bounceServerIds
            val dataSourceMails = this.data
            val bounceServerIds = HashSet<String?>()
            for (mail in dataSourceMails) {
                bounceServerIds.add(mail.serverId)
            }

            // 取差集，然后从selectedMails 删除
            // selectedMails中的数据源不在 bounceServerIds中
            val iterator = selectedMails.entries.iterator() // 获取selectedMails键值对迭代器
            while (iterator.hasNext()) {
                val entry: MutableMap.MutableEntry<String, MailSnippetModel> =
                    iterator.next() // 获取下一个键值对
                val serverId = entry.key // 获取键作为ServerId
                if (!bounceServerIds.contains(serverId)) { // 检查serverId是否在bounceServerIds集合中存在
                    iterator.remove() // 如果不存在，从selectedMails中删除对应的邮件
                }
            }

            // 当selectedMails的大小比bounceServerIds小时，allLoaded为false
            allLoaded = selectedMails.size >= bounceServerIds.size
            notifySelectionChanged()
        }
    }

    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): ViewHelperHolder {
        // Every created holder is tracked for the rebind loops and gets the shared item
        // background.
        val holder = super.createItemViewHolder(parent, viewType)
        holders.add(holder)
        holder.itemView.setBackgroundResource(ResourceDrawables.mailItemBackground)

        val view = holder.itemView
        // Item views that are AbsMailItemView receive this adapter as their account source once,
        // at creation.
        if (view is AbsMailItemView) {
            view.bindAccount(this)
        }
        return holder
    }

    /**
     * Clears both caches first so the following rebind formats times afresh.
     */
    fun clearCachesAndRefresh() {
        folderNameCache.clear()
        nameCache.clear()
        refreshVisibleItems()
    }

    /**
     * Rebinds only holders in the tracked list, running each delegate's convert without any
     * adapter notification.
     */
    fun refreshVisibleItems() {
        for (holder in holders) {
            val position = holder.adapterPosition
            if (position < headerCount) {
                continue
            }
            val item = getItem(position)
            if (item is MailSnippetModel) {
                convert(holder, item)
            }
        }
    }

    /**
     * Returns the mailbox id, not a display name.
     */
    override fun getName(): String? {
        return mailboxId
    }

    override fun getAttachmentModel(): AttachmentObserver? {
        return attachmentCallback
    }

    override fun getFolder(): FolderModel? {
        return folder
    }

    fun setFolder(folder: FolderModel?) {
        this.folder = folder
    }

    /**
     * Returns the cached smart-time text for the timestamp rather than a bare weekday name.
     */
    override fun formatWeekDay(date: Long): String? {
        return resolveFolderName(date)
    }

    // 结果按时间缓存
    private fun resolveFolderName(date: Long): String? {
        // LongSparseArray.get returns null for a missing key, so a null formatting result is never
        // served from the cache and is formatted again on each call.
        var name = folderNameCache.get(date)
        if (name == null) {
            // Formats with the application context rather than the activity.
            name = TimeUtils.formatSmartTime(context.applicationContext, date)
            folderNameCache.put(date, name)
        }
        return name
    }

    fun isLoadingMoreEnable(): Boolean {
        return loadMoreEnabled
    }

    override fun isLoading(): Boolean {
        return loadingFooterCount != 0
    }

    /**
     * Example: itemCount 25 with 1 header and 1 footer gives 23 mails; selecting 23 makes this
     * true even when allLoaded is false.
     */
    val isAllLoaded: Boolean
        get() = allLoaded || selectedMails.size >= (itemCount - headerCount - footerCount)

    /**
     * Returns folderId, not the mailbox id.
     */
    override fun getAccountEmail(): String? {
        return folderId
    }

    /**
     * Deletes all pending mails in one loader call; deleteOnServer is passed as the loader's first
     * argument.
     */
    fun flushPendingRemovals() {
        println("doDelayRemoveMailTask mDelayRemoveMailServerIds: $pendingRemoveIds")
        if (CollectionUtils.isEmpty(pendingRemoveMails)) {
            return
        }
        val serverIds: MutableList<String?> =
            ArrayList<String?>(pendingRemoveMails.size)
        for (mail in pendingRemoveMails) {
            serverIds.add(mail.serverId)
        }
        val mailLoader = MailSupport.getMailLoader(mailboxId)
        // When MailSupport has no loader for the mailbox, nothing is deleted, yet the pending sets
        // are still cleared below.
        mailLoader?.deleteMailByServerId(deleteOnServer, null, *serverIds.toTypedArray<String?>())
        pendingRemoveMails.clear()
        pendingRemoveIds.clear()
    }

    /**
     * Stores the value read by isLoading; the footerCount used by isAllLoaded comes from the base
     * adapter.
     */
    fun setFooterCount(footerCount: Int) {
        this.loadingFooterCount = footerCount
    }

    fun setCountListener(listener: IntValueCallback) {
        countListener = listener
    }

    fun setDeleteOnServer(deleteOnServer: Boolean) {
        this.deleteOnServer = deleteOnServer
    }

    /**
     * Puts pending mails back into the list and orders everything with MailComparator.
     */
    fun sortAndReload() {
        val newDataSource: MutableList<MailSnippetModel> = ArrayList()
        newDataSource.addAll(pendingRemoveMails)
        newDataSource.addAll(data)
        Collections.sort(newDataSource, MailComparator.instance)

        // The pending sets must be cleared before replaceData, or its filter would drop the
        // restored mails again.
        pendingRemoveMails.clear()
        pendingRemoveIds.clear()

        replaceData(newDataSource)
    }

    /**
     * Filters out pending serverIds, then stores clone() results rather than the caller's objects;
     * a null source replaces the list with an empty one.
     */
    override fun replaceData(dataSource: List<MailSnippetModel>?) {
        // 过滤掉待删除的邮件，其余邮件复制一份再替换
        var tmpDataSource: MutableList<MailSnippetModel>? = null
        if (dataSource != null) {
            tmpDataSource = ArrayList<MailSnippetModel>(dataSource)
                .filter { mail: MailSnippetModel -> !pendingRemoveIds.contains(mail.serverId) }
                .toMutableList()
        }
        val newDataSource: MutableList<MailSnippetModel> =
            ArrayList<MailSnippetModel>()
        if (tmpDataSource != null) {
            for (model in tmpDataSource) {
                val mail = model
                val clonedMail = mail.clone()
                newDataSource.add(clonedMail)
            }
        }

        super.replaceData(newDataSource)
    }

    /**
     * Implements AttachmentObserver with no members of its own.
     */
    class EmptyAttachmentCallback : AttachmentObserver

    /**
     * 根据选中状态设置 item 的 activated 状态
     */
    abstract inner class BaseMailItemType : ItemViewDelegate<MailSnippetModel> {
        /**
         * Sets activated when the mail's serverId is selected and clears it otherwise, so reused
         * views never keep a stale state.
         */
        override fun convert(holder: ViewHelperHolder?, mail: MailSnippetModel, pos: Int) {
            if (mail != null) {
                if (isFolderVisible(mail.serverId)) {
                    holder?.itemView?.setActivated(true)
                } else {
                    holder?.itemView?.setActivated(false)
                }
            }
        }
    }

    /**
     * plain email item
     */
    inner class PlainMailItemType : BaseMailItemType() {
        /**
         * Layout id 0; the row view is built in code by getItemView.
         */
        override fun getItemViewLayoutId(): Int {
            return 0
        }

        override fun getItemView(): View {
            return MailItemView(activity)
        }

        /**
         * The four delegates split mails by two tests: calendar present, and attachments shown
         * (hasAttachment, session setting and mailbox feature all true). Plain takes no calendar
         * and not shown; a calendar mail with attachments but the session setting off goes to
         * EventMailItemType.
         */
        override fun isForViewType(model: MailSnippetModel, position: Int): Boolean {
            return if (model != null) !(model.calendar != null
                    || (model.hasAttachment
                    && MailFacade.getSession().isAttachShowMailList()
                    && CustomFeatureConfigHelper.canAttachShowOnMailList(mailboxId))) else true
        }

        override fun convert(
            holder: ViewHelperHolder?,
            model: MailSnippetModel,
            position: Int
        ) {
            // Sets the activated state first, then the view fills itself from the mail.
            super.convert(holder, model, position)
            if (holder != null) {
                val view: View? = holder.itemView
                // The cast holds because getItemView always builds an AbsMailItemView subclass for
                // this delegate.
                if (view != null) {
                    (view as AbsMailItemView).bind(
                        this@CMailRecyclerListAdapter,
                        position,
                        model
                    )
                }
            }
        }
    }

    /**
     * attachment email item
     */
    inner class AttachmentMailItemType : BaseMailItemType() {
        override fun getItemViewLayoutId(): Int {
            return 0
        }

        override fun getItemView(): View {
            return MailItemAttachmentView(activity)
        }

        /**
         * Matches only mails with no calendar whose attachments are shown in the list.
         */
        override fun isForViewType(model: MailSnippetModel, position: Int): Boolean {
            return if (model != null) (model.calendar == null
                    && model.hasAttachment
                    && MailFacade.getSession().isAttachShowMailList()
                    && CustomFeatureConfigHelper.canAttachShowOnMailList(mailboxId)) else false
        }

        override fun convert(
            holder: ViewHelperHolder?,
            model: MailSnippetModel,
            position: Int
        ) {
            // Applies the selection state before binding, like the other delegates.
            super.convert(holder, model, position)

            if (holder != null) {
                val view: View? = holder.itemView
                if (view != null) {
                    (view as AbsMailItemView).bind(
                        this@CMailRecyclerListAdapter,
                        position,
                        model
                    )
                }
            }
        }
    }

    /**
     * event email item
     */
    inner class EventMailItemType : BaseMailItemType() {
        override fun getItemViewLayoutId(): Int {
            return 0
        }

        override fun getItemView(): View {
            return MailItemEventView(activity)
        }

        /**
         * Matches calendar mails whose attachments are not shown, including calendar mails without
         * any attachment.
         */
        override fun isForViewType(model: MailSnippetModel, position: Int): Boolean {
            return if (model != null) (model.calendar != null
                    && !(model.hasAttachment
                    && MailFacade.getSession().isAttachShowMailList()
                    && CustomFeatureConfigHelper.canAttachShowOnMailList(mailboxId))) else false
        }

        override fun convert(
            holder: ViewHelperHolder?,
            model: MailSnippetModel,
            position: Int
        ) {
            // Applies the selection state before binding, like the other delegates.
            super.convert(holder, model, position)

            if (holder != null) {
                val view: View? = holder.itemView
                if (view != null) {
                    (view as AbsMailItemView).bind(
                        this@CMailRecyclerListAdapter,
                        position,
                        model
                    )
                }
            }
        }
    }

    /**
     * attachment and event email item
     */
    inner class AttEventMailItemType : BaseMailItemType() {
        override fun getItemViewLayoutId(): Int {
            return 0
        }

        override fun getItemView(): View {
            return MailItemAttEventView(activity)
        }

        /**
         * Matches calendar mails whose attachments are shown; with the other three tests, each
         * mail matches exactly one delegate.
         */
        override fun isForViewType(model: MailSnippetModel, position: Int): Boolean {
            return if (model != null) (model.calendar != null
                    && (model.hasAttachment
                    && MailFacade.getSession().isAttachShowMailList()
                    && CustomFeatureConfigHelper.canAttachShowOnMailList(mailboxId))) else false
        }

        override fun convert(
            holder: ViewHelperHolder?,
            model: MailSnippetModel,
            position: Int
        ) {
            // Applies the selection state before binding, like the other delegates.
            super.convert(holder, model, position)

            if (holder != null) {
                val view: View? = holder.itemView
                if (view != null) {
                    (view as AbsMailItemView).bind(
                        this@CMailRecyclerListAdapter,
                        position,
                        model
                    )
                }
            }
        }
    }

    /**
     * 邮件列表的 Diff Callback
     * 1. 直接item之间比对
     * 2. 当两者类型不同（View 与非 View）时，不比对直接判定不一样
     */
    class MailDiffCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * Views compare by equality, a View never matches a non-View item, and mails match on id
         * alone.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is View && newItem is View) {
                return oldItem == newItem
            } else if (oldItem is View) {
                return false
            } else if (newItem is View) {
                return false
            }

            if (oldItem is MailSnippetModel && newItem is MailSnippetModel) {
                val oldMail = oldItem
                val newMail = newItem
                if (oldMail.id != newMail.id) {
                    return false
                }
                return true
            }

            return false
        }

        /**
         * Mails compare with MailSnippetModel equality here, unlike areContentsTheSame2, which
         * uses only id.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is View && newItem is View) {
                return oldItem == newItem
            }

            if (oldItem is MailSnippetModel && newItem is MailSnippetModel) {
                return oldItem == newItem
            }

            return false
        }
    }

    /**
     * register the delegates of email types
     */
    init {
        // Each delegate is registered under its EMAIL_* value as the view type.
        addItemViewDelegate(Companion.EMAIL_WITH_ATT_AND_EVENT, AttEventMailItemType())
            .addItemViewDelegate(Companion.EMAIL_WITH_EVENT, EventMailItemType())
            .addItemViewDelegate(Companion.EMAIL_WITH_ATT, AttachmentMailItemType())
            .addItemViewDelegate(Companion.EMAIL_PLAIN, PlainMailItemType())
        // Same lookup as setMailboxId, done only for a non-empty id.
        if (!TextUtils.isEmpty(mailboxId)) {
            account = FrameworkFacade.getDataStore().getUserAccount(mailboxId)
            readOnly = MailUtils.isValidAccount(mailboxId)
        }
        // Paired with the unregister in onDataChanging.
        DatasourceManager.getInstance().registerObserver(SettingGroupModel::class.java, settingListener)
    }

    companion object {
        /**
         * The four view type values are distinct; 3 is the type for mails with both a calendar and
         * shown attachments.
         */
        const val EMAIL_PLAIN: Int = 1
        const val EMAIL_WITH_EVENT: Int = 2
        const val EMAIL_WITH_ATT: Int = 4
        const val EMAIL_WITH_ATT_AND_EVENT: Int = 3
        /**
         * Only CHOOSE turns on choose mode; any other value passed to setSelectionMode counts as
         * not choosing.
         */
        private const val SELECTION_MODE_NORMAL = 2
        private const val SELECTION_MODE_CHOOSE = 1
    }
}

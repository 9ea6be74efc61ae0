/*
 * Browses a tree of shared contact folders, showing a page of subfolders of the selected folder
 * followed by its contacts, and keeps a breadcrumb list (contacts) running from the root folder to
 * the current one. init and refresh go through loadRootCategory, which fetches the root folder
 * only when none is selected. loadCategories then fetches one page of subfolders. When that page
 * is not full, loadSharedContacts fetches contacts, and SharedContactsCallback merges folders and
 * contacts into one list for the view. The fields selectedCategory, loadedCount and contactOffset
 * are shared by these steps, and every callback returns early when the view is inactive.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import app.account.api.Callback2
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModels
import com.alibaba.alimei.contact.model.SharedContactModels
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import app.util4.CollectionUtils2

internal class SharedContactsPresenter(private val view: ContactGroupView) :
    DefaultContactPresenter() {

    // ---------- 常量 ----------
    companion object {
        /**
         * A subfolder page of 50 or more entries counts as full, so contacts are not fetched for
         * it. A contact page of that size sets hasMore.
         */
        private const val PAGE_SIZE = 50
    }

    // ---------- 成员 ----------
    private val contacts = mutableListOf<SharedContactCategoryFolderModel>()
    /**
     * Offset passed to getSharedContacts; every method that sets it sets it to 0.
     */
    private var contactOffset: Int = 0
    /**
     * Running count of subfolders received for the selected folder, used as the offset for the
     * next subfolder page.
     */
    private var loadedCount: Int = 0
    /**
     * The folder whose children are being shown. It stays null until the root folder arrives or a
     * folder is selected.
     */
    private var selectedCategory: SharedContactCategoryFolderModel? = null

    // ---------- DefaultContactPresenter ----------
    override fun init() {
        // An offset of zero or below starts from the folder level; a positive offset goes straight
        // to contacts.
        if (contactOffset <= 0) {
            // 联系人偏移量为 0 → 从目录层级起
            loadRootCategory(true)
        } else {
            // 已有偏移量 → 直接拉联系人
            selectedCategory?.id?.let {
                // With no selected id, loadSharedContacts takes its null branch and shows an
                // empty, cleared list.
                loadSharedContacts(it, null, true)
            } ?: loadSharedContacts(null, null, true)
        }
    }

    override fun refresh() {
        // A refresh starts the selected folder again from its first page.
        loadedCount = 0
        contactOffset = 0
        // selectedCategory is kept, so this reloads the current folder's children rather than the
        // root, without clearing the list.
        loadRootCategory(false)
    }

    // ---------- 对外辅助 ----------
    val currentCategoryId: String?
        get() = selectedCategory?.id

    /**
     * A null category is ignored. When isEnter is true, the folder is appended to the breadcrumb
     * after its page loads; otherwise the breadcrumb is trimmed back to it.
     */
    fun selectCategory(category: SharedContactCategoryFolderModel?, isEnter: Boolean) {
        if (category == null) return
        selectedCategory = category
        loadedCount = 0
        contactOffset = 0
        loadCategories(category, false, isEnter)
    }

    // ---------- 私有加载 ----------
    /**
     * 根层级：先拿根目录 ID，再拉该目录下的子目录
     */
    private fun loadRootCategory(clear: Boolean) {
        // An already selected folder skips the root lookup.
        selectedCategory?.let {
            // 已有选中目录 → 直接刷子目录
            loadCategories(it, clear, false)
            return
        }
        // If no contact API is available, nothing is requested and the view is not updated.
        AlimeiSdkProxy.getContactApi(accountName)?.getSharedContactsRootId(object :
            Callback2<SharedContactCategoryFolderModel> {
            override fun onSuccess(folder: SharedContactCategoryFolderModel?) {
                if (!view.isActive()) return
                folder?.let {
                    // The root becomes the first breadcrumb entry. The later trim with isEnter
                    // false finds it as the last entry and removes nothing.
                    contacts.add(it)
                    selectedCategory = it
                    loadCategories(it, false, false)
                } ?: view.showContacts(false, null, false)
            }

            override fun onException(exception: AlimeiSdkException?) {
                Logger2.errorWithThrowable("SharedContactsPresenter", exception)
                if (!view.isActive()) return
                view.showError(exception)
            }
        })
    }

    /**
     * 加载指定目录下的子目录
     */
    private fun loadCategories(
        category: SharedContactCategoryFolderModel?,
        clear: Boolean,
        isEnter: Boolean
    ) {
        // A missing category or API shows a cleared, empty list, whatever the clear argument is.
        val api = category?.let { AlimeiSdkProxy.getContactApi(accountName) }
        if (category == null || api == null) {
            view.showContacts(true, null, false)
            return
        }
        api.getSharedContactCategories(
            category.id,
            loadedCount,
            PAGE_SIZE,
            object : Callback2<SharedContactCategoryFolderModels> {
                override fun onSuccess(result: SharedContactCategoryFolderModels?) {
                    if (!view.isActive()) return
                    // 1. 处理子目录列表
                    val folders = result?.folders
                    if (folders != null) {
                        // For example, 50 folders set loadedCount to 50 and are shown with hasMore
                        // true. 12 folders trigger a contact fetch, and the contacts are listed
                        // after those 12.
                        loadedCount += folders.size
                        if (folders.size >= PAGE_SIZE) {
                            // 子目录满页 → 先显示子目录，不继续拉联系人
                            view.showContacts(clear, folders, true)
                        } else {
                            // 子目录不足一页 → 再拉该目录下的联系人
                            loadSharedContacts(category.id, folders, clear)
                        }
                    } else {
                        loadSharedContacts(category.id, null, clear)
                    }

                    // 2. 更新面包屑
                    if (isEnter) {
                        contacts.add(category)
                    } else {
                        // Walks back from the end, dropping entries until one has the category's
                        // id. For example, [root, A, B, C] trimmed to A leaves [root, A]. If no
                        // entry matches, all of them are removed.
                        val removeList = mutableListOf<SharedContactCategoryFolderModel>()
                        var i = contacts.size - 1
                        while (i > -1 && category.id != contacts[i].id) {
                            removeList.add(contacts[i])
                            --i
                        }
                        contacts.removeAll(removeList)
                    }
                    // The breadcrumb is pushed in the same callback, possibly before the contact
                    // request has answered.
                    view.showGroups(contacts)
                }

                override fun onException(exception: AlimeiSdkException?) {
                    if (!view.isActive()) return
                    view.showError(exception)
                }
            })
    }

    /**
     * 加载指定目录下的联系人
     */
    private fun loadSharedContacts(
        folderId: String?,
        preList: List<SharedContactCategoryFolderModel>?,
        clear: Boolean
    ) {
        // A null folder id or a missing API shows only the folders passed in, with hasMore false.
        val api = folderId?.let { AlimeiSdkProxy.getContactApi(accountName) }
        if (folderId == null || api == null) {
            view.showContacts(clear, preList, false)
            return
        }
        api.getSharedContacts(
            folderId,
            contactOffset,
            PAGE_SIZE,
            SharedContactsCallback(preList, this, clear)
        )
    }

    // ---------- 联系人回调 ----------
    private class SharedContactsCallback(
        private val preList: List<SharedContactCategoryFolderModel>?,
        private val presenter: SharedContactsPresenter,
        private val clear: Boolean
    ) : Callback2<SharedContactModels> {

        override fun onSuccess(result: SharedContactModels?) {
            if (!presenter.view.isActive()) return
            // Folders come first, then contacts, in one untyped list.
            val combined = mutableListOf<Any>().apply {
                preList?.let { addAll(it) }
            }
            var hasMore = false
            result?.contacts?.let {
                if (!CollectionUtils2.isCollectionEmpty(it)) {
                    combined.addAll(it)
                    // hasMore depends only on the contact page. For example, 50 contacts give
                    // true, while 49, an empty list or a null list give false.
                    hasMore = it.size >= PAGE_SIZE
                }
            }
            presenter.view.showContacts(clear, combined, hasMore)
        }

        override fun onException(exception: AlimeiSdkException?) {
            if (!presenter.view.isActive()) return
            presenter.view.showError(exception)
        }
    }
}

/*
 * Loads the contact categories of one account into the displayer's list and keeps that list
 * current. executeLoad registers a data observer with AccountManager under the
 * ContactCategoryGroupModel key, asks the ContactApi to sync categories, then queries them. Each
 * later change reported to the observer repeats the query. onRelease removes the observer.
 * Subclasses supply the ContactApi and may narrow which categories are kept by overriding
 * filterCategory.
 */
package com.alibaba.alimei.sdk.displayer

import logging.Logger2
import com.alibaba.alimei.framework.DataContentObserver
import com.alibaba.alimei.framework.ResultCallback
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.api.ContactApi
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel
import com.alibaba.alimei.sdk.model.contact.ContactCategoryGroupModel
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel
import manager.AccountManager

abstract class AbsContactCategoryDisplayer(accountName: String) :

    Displayer<ContactCategoryItemModel>(accountName) {
    companion object {
        private const val TAG = "AbsContactCategoryDisplayer"
    }

    /**
     * Non-null only while registered; the null check keeps repeated executeLoad calls from
     * registering twice.
     */
    private var mContentObserver: DataContentObserver? = null

    override fun executeLoad() {
        //3、初始化数据变化监听逻辑
        initContentOberver()
        // The sync gets a null callback, so its outcome is not awaited; the query below reads
        // whatever is stored at that moment, and any change reported afterwards reloads the list
        // through the observer.
        getContactApi(mAccountName)?.syncContactCategoris(null)
        loadData()
    }

    private fun loadData() {
        val tag: String = AbsContactCategoryDisplayer.TAG
        getContactApi(mAccountName)?.queryContactCategoris(object:
            ResultCallback<ContactCategoriesModel> {
            override fun onException(exception: AlimeiSdkException?) {
                Logger2.logException(tag, exception)
                // The list is cleared before reporting the error, so stale categories are not
                // shown alongside the error.
                mListDatas.clear()
                notifyLoadError(exception)
            }

            override fun onSuccess(resultModel: ContactCategoriesModel?) {
                // Results replace the list rather than being appended, so repeated reloads do not
                // duplicate entries; a null model or null categories leaves the list empty.
                mListDatas.clear()
                if (resultModel?.categories != null) {
                    mListDatas.addAll(resultModel.categories.filter { filterCategory(it) })
                }
                notifyDataChanged()
            }
        })
    }

    override fun onRelease() {
        if (mContentObserver != null) {
            AccountManager.unregisterContentObserver(ContactCategoryGroupModel::class.java, mContentObserver as DataContentObserver)
            // Nulling lets a later executeLoad register a fresh observer.
            mContentObserver = null
        }
    }
    private fun initContentOberver() {
        if ((mContentObserver == null)) {
            mContentObserver = (object: DataContentObserver {
                override fun onChanged(
                    type: Class<out DataGroupModel>?,
                    targetValue: DataGroupModel?,
                ) {
                    // Change type and target are ignored; any change reloads the full list.
                    loadData()
                    //一旦数据变化更新数据block
                }
            })
            //1、ContentObserver注册到AccountManager中
            AccountManager.registerContentObserver(ContactCategoryGroupModel::class.java, mContentObserver as DataContentObserver)
        }
    }

    //3、封装ContactApi,方便上层实现
    protected abstract fun getContactApi(accountName: String?): ContactApi?

    //分类过滤
    protected open fun filterCategory(categoryItem: ContactCategoryItemModel?): Boolean {
        // Default keeps every non-null item.
        return categoryItem != null
    }
}

/*
 * Loads the account's contact categories into the displayer's shared list and keeps that list
 * current. executeLoad registers a change listener for the category data group, asks the contact
 * API to sync categories, then queries them. Each later change notification repeats the query.
 * Each query result replaces mListDatas with the categories that pass filterCategory. Subclasses
 * supply the API and may narrow the filter. onRelease removes the listener, so a later executeLoad
 * registers a new one.
 */
package com.alibaba.alimei.contact.displayer

import com.alibaba.alimei.contact.api.ContactApi
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel
import com.alibaba.alimei.sdk.model.contact.ContactCategoryGroupModel
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.framework.displayer.Displayer
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import app.account.api.AccountChangeListener
import app.account.api.Callback2
import app.log3.AlimeilLogger
import app.account4.MailFacade

/**
 * 联系人分组展示器
 * 1、获取联系人分组
 * 2、过滤分组
 */
abstract class AbsContactCategoryDisplayer(accountName: String?) : Displayer<ContactCategoryItemModel>(accountName) {

    private var mContentObserver:AccountChangeListener? = null

    private fun initContentOberver() {
        // The null check stops repeated executeLoad calls from registering more than one listener.
        if(mContentObserver == null) {
            mContentObserver = object : AccountChangeListener {
                override fun onChanged(
                    dataGroupClazz: Class<out DataGroupModel>?,
                    dataGroupModel: DataGroupModel?
                ) {
                    // Any change to the category group reloads the whole list; no partial update
                    // is applied.
                    loadData()
                }
            }
            MailFacade.registerDataGroup(ContactCategoryGroupModel::class.java,mContentObserver)
        }
    }

    override fun onRelease() {
        if (mContentObserver != null) {
            MailFacade.unregisterDataGroup(ContactCategoryGroupModel::class.java, mContentObserver)
            // Clearing the field lets initContentOberver register again if the displayer is loaded
            // after release.
            mContentObserver = null
        }
    }

    override fun executeLoad() {
        initContentOberver()
        // No callback is passed, so the query below runs without waiting for this sync; later
        // group changes reach loadData through the listener. If getContactApi returns null, both
        // calls are skipped and nothing is notified.
        getContactApi(mAccountName)?.syncContactCategoris(null)
        loadData()
    }

    private fun loadData() {
        getContactApi(mAccountName)?.queryContactCategoris(object : Callback2<ContactCategoriesModel> {

            override fun onSuccess(contactCategoriesModel: ContactCategoriesModel?) {
                // The list is cleared before the null check, so a null result still ends as an
                // empty list and still notifies.
                mListDatas.clear()
                if (null != contactCategoriesModel) {
                    val categoryItemModels =
                        ArrayList<ContactCategoryItemModel>()
                    for (model in contactCategoriesModel.categories) {
                        if (filterCategory(model)) {
                            categoryItemModels.add(model)
                        }
                    }
                    mListDatas.addAll(categoryItemModels)
                }
                notifyDataChanged()
            }

            override fun onException(error: AlimeiSdkException?) {
                AlimeilLogger.logErrorThrowable(TAG, error)
                // The old list is dropped before the error is reported, so views are not left with
                // stale categories.
                mListDatas.clear()
                notifyLoadError(error)
            }
        })
    }

    /**
     * 显示过滤
     */
    protected open fun filterCategory(itemModel: ContactCategoryItemModel?): Boolean {
        return itemModel != null
    }

    protected abstract fun getContactApi(accountName: String?): ContactApi?

    companion object {
        private const val TAG = "AbsContactCategoryDisplayer"
    }
}

/*
 * Keeps a sorted list of all user accounts for display. executeLoad registers an account listener
 * and queries every account. The result is stored in a map by account name, then copied into
 * mListDatas, sorted and announced as a successful load. Any account change, login, logout or
 * removal forces a reload through the listener. onRelease unregisters that listener, so it should
 * pair with a prior load.
 */
package com.alibaba.alimei.framework.displayer

import app.account.api.Callback2
import app.account.api.FrameworkEntry
import app.account.api.FrameworkFacade
import app.log3.CMailLogger
import com.alibaba.alimei.framework.account.AccountListener
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap

class AccountDisplayer : Displayer<UserAccountModel> {
    /**
     * Keyed by accountName, so a duplicate name keeps only the last model in the query result.
     */
    private val mAccountMap: MutableMap<String, UserAccountModel> = LinkedHashMap()
    /**
     * Compares rhs to lhs, giving descending order: an account with sortKey 5 is listed before one
     * with sortKey 3.
     */
    private val mAccountComparator = Comparator<UserAccountModel> { lhs, rhs -> rhs.sortKey.compareTo(lhs.sortKey) }
    private val mAccountListener = AccountListenerImpl()

    constructor(title: String?) : super(title) {}

    override fun executeLoad() {
        FrameworkEntry.getInstance().addAccountListener(mAccountListener)
        FrameworkFacade.getAccountApi().queryAllAccounts(object : Callback2<List<UserAccountModel>?> {
            override fun onSuccess(t: List<UserAccountModel>?) {
                // Cleared first so removed accounts vanish; a null list yields an empty list that
                // still reports load success.
                mAccountMap.clear()
                if (t != null) {
                    for (model in t) {
                        mAccountMap[model.accountName] = model
                    }
                }
                mListDatas.clear()
                mListDatas.addAll(mAccountMap.values.toList())
                Collections.sort(mListDatas, mAccountComparator)
                notifyLoadSuccess()
            }

            // On failure, the previous list stays and no load notification is sent.
            override fun onException(exception: AlimeiSdkException?) {
                CMailLogger.logErrorTaggedThrowable(TAG, "queryAllAccounts onException", exception)
            }
        })
    }

    /**
     * Returns null for an unknown or null name; it reflects only the last successful load.
     */
    fun getAccountModel(accountName: String?): UserAccountModel? {
        return mAccountMap.get(accountName)
    }

    override fun onRelease() {
        FrameworkEntry.getInstance().removeAccountListener(mAccountListener)
    }

    /**
     * Every account event triggers a full reload instead of patching the map.
     */
    inner class AccountListenerImpl : AccountListener() {
        override fun onAccountChange(model: UserAccountModel?) {
            forceReload()
        }

        override fun onAccountLogin(account: UserAccountModel) {
            forceReload()
        }

        override fun onAccountLogout(model: UserAccountModel?) {
            forceReload()
        }

        override fun onAccountRemoved(model: UserAccountModel?) {
            forceReload()
        }
    }

    companion object {
        private const val TAG = "AccountDisplayer"
    }
}

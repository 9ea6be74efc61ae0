/*
 * Loads all accounts through the framework account displayer, shows them on the view once they
 * arrive, and writes a user-chosen order back as per-account sort values. onCreate registers the
 * observer and forces a reload; the observer's load and change callbacks both end in refresh,
 * which stops listening after the first non-empty list. onDestroy detaches the observer, and
 * updateSortOrder does not use the displayer at all.
 */
package app.account.callback

import app.account.api.FrameworkFacade
import app.log4.Logger2
import app.util4.CollectionUtils2
import com.alibaba.alimei.framework.displayer.AccountDisplayer
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel

class MailAccountSortPresenterImpl(private val view: MailAccountSortView) : MailAccountSortPresenter {
    private var displayer: AccountDisplayer? = null

    private val observer = object : SimpleDisplayerObserver() {
        private fun refresh() {
            // When the view is no longer active nothing is shown and the observer stays
            // registered.
            if (!view.isActive) return
            val accounts: List<UserAccountModel>? = displayer?.getAllDatas()
            // Once accounts are available no further updates are needed
            if (!CollectionUtils2.isCollectionEmpty(accounts)) {
                displayer?.unregisterObserver(this)
            }
            // An empty or null list is still passed to the view, and the observer keeps listening
            // for a later load.
            view.showSortedAccounts(accounts)
        }

        override fun onDataChanged() {
            refresh()
        }

        override fun onLoadSuccess() {
            refresh()
        }

        override fun onLoadError(e: AlimeiSdkException?) {
            Logger2.verbose(TAG, "AccountDisplayer onLoadError: $e")
        }
    }

    override fun updateSortOrder(accounts: List<UserAccountModel>?) {
        if (accounts == null) return
        val sortMap = LinkedHashMap<String, Int>()
        // Earlier accounts get a higher sort value
        var sort = 10000
        for (model in accounts) {
            // For accounts a, b, c the map becomes a=10000, b=9999, c=9998; a repeated name keeps
            // its first position but takes the later, lower value.
            sortMap[model.accountName] = sort--
        }
        FrameworkFacade.getAccountApi().updateAccountsSort(sortMap, null)
    }

    override fun onCreate() {
        displayer = FrameworkFacade.getAccountDisplayer()
        // Registering before forceReload means events raised by the reload reach the observer.
        displayer?.registerObserver(observer)
        displayer?.forceReload()
    }

    override fun onDestroy() {
        displayer?.unregisterObserver(observer)
    }

    companion object {
        private const val TAG = "MailAccountSortPresenter"
    }
}

/*
 * Tracks whether S/MIME is switched on for an account and caches that account's certificates,
 * grouped by account alias. executeLoad registers an observer for certificate-group changes and a
 * listener on the account's feature-key preferences, then runs querySwitchConfig. That call reads
 * the switch and, when it is on, loads all local certificates and asks the server to sync. A
 * preference change to either S/MIME key re-reads the switch without a server sync. A
 * certificate-group change reloads only the affected alias. Every successful load ends in
 * notifyDataChanged, and onRelease removes both registrations.
 */
package com.alibaba.alimei.sdk.displayer

import android.content.SharedPreferences
import android.text.TextUtils
import app.account.api.AccountChangeListener
import app.account.api.Callback2
import app.account2.GeneralFeatureConfigHelper
import app.account4.MailFacade
import app.context2.ArtifactRegistry
import app.log3.CMailLogger
import app.util4.PreferenceStore
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import com.alibaba.alimei.sdk.model.SmimeCertDetailModel
import com.alibaba.alimei.sdk.model.SmimeCertGroupModel

class SmimeDisplayer(accountName: String?) :
        AbsSmimeDisplayer(accountName) {

    /**
     * Written only by querySwitchConfig and exposed through isEnabled; it stays false until the
     * first load.
     */
    private var mSmimeEnable = false

    /**
     * Maps an account alias to its certificates; the full reload rebuilds it, while the alias
     * reload overwrites one entry.
     */
    private val mSmimeCertMap : MutableMap<String, List<SmimeCertDetailModel>> = mutableMapOf()

    private val mObserver = object : AccountChangeListener {
        override fun onChanged(type: Class<out DataGroupModel>?, group: DataGroupModel?) {
           // Groups of other model types and groups for other accounts are ignored; for this
           // account only the changed alias is reloaded, and the server is not synced, so a sync
           // that itself updates the group does not trigger yet another sync.
           if (group !is SmimeCertGroupModel) {
               return
           }

            if (group.getAccountName() == accountName) {
                queryLocalSmimeCerts(group.getAccountAlias(), false)
            }
        }
    }

    /**
     * Full reload: the map is cleared and refilled from the result, so aliases missing from a new
     * result drop out. On failure the map is left as it was.
     */
    private fun queryLocalSmimeCerts(syncServer : Boolean) {
        val listener: Callback2<Map<String, List<SmimeCertDetailModel>>> = object : Callback2<Map<String, List<SmimeCertDetailModel>>> {
            override fun onSuccess(result: Map<String, List<SmimeCertDetailModel>>?) {
                mSmimeCertMap.clear()
                result?.forEach {entry ->
                    if (entry.value != null) {
                        mSmimeCertMap[entry.key] = entry.value
                    }
                }

                // The server sync is requested only after the local data is in place, so callers
                // get cached certificates before any network result arrives.
                if (syncServer) {
                    MailFacade.getGeneralApi(accountName).syncSmimeCertList()
                }
                notifyDataChanged()
            }

            override fun onException(exception: AlimeiSdkException?) {
                CMailLogger.logErrorTaggedThrowable(
                    TAG,
                    "[queryLocalSmimeCerts] querySmimeCertList fail",
                    exception)
            }
        }

        MailFacade.getGeneralApi(accountName).querySmimeCertList(listener)
    }

    /**
     * A null alias is ignored, since certificates are keyed by alias.
     */
    private fun queryLocalSmimeCerts(accountAlias: String?, syncServer : Boolean) {
        if (accountAlias == null) {
            return
        }

        val listener: Callback2<List<SmimeCertDetailModel>> = object : Callback2<List<SmimeCertDetailModel>> {
            override fun onSuccess(result: List<SmimeCertDetailModel>?) {
                // A null result is stored as an empty list, so getCertList returns an empty list
                // rather than null for an alias that has been queried.
                mSmimeCertMap[accountAlias] = if (result != null) result else emptyList()
                if (syncServer) {
                    MailFacade.getGeneralApi(accountName).syncSmimeCertList()
                }
                notifyDataChanged()
            }

            override fun onException(exception: AlimeiSdkException?) {
                CMailLogger.logErrorTaggedThrowable(
                    TAG,
                    "[queryLocalSmimeCerts] querySmimeCertList fail",
                    exception
                )
            }
        }

        MailFacade.getGeneralApi(accountName).querySmimeCertList( accountAlias, listener)
    }

    /**
     * isSilent becomes the syncServer flag, so the initial load passes true and syncs with the
     * server, while preference-triggered calls pass false.
     */
    private fun querySwitchConfig(isSilent : Boolean) {
        mSmimeEnable = GeneralFeatureConfigHelper.isSmimeEnable(mAccountName)

        // SMime enabled then load certs
        if (mSmimeEnable) {
            queryLocalSmimeCerts(isSilent)
        }

        // Notify data changed
        notifyDataChanged()
    }

    private val mChangedListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            if (TextUtils.isEmpty(key)) {
                CMailLogger.logErrorTagged(TAG, "onSharedPreferenceChanged fail for key is empty")
                return
            }

            // Either the user-level or the organization-level S/MIME key re-reads the switch;
            // changes to any other feature key are ignored.
            if (TextUtils.equals(key, GeneralFeatureKey.SMIME_AVAILABLE.key)
                    || TextUtils.equals(key, GeneralFeatureKey.SMIME_AVAILABLE_FROM_ORG.key)) {
                querySwitchConfig(false)
            }
        }
    }

    /**
     * Both observers are registered before the first load, so a change that arrives while that
     * load is running still triggers a reload.
     */
    override fun executeLoad() {
        super.executeLoad()

        // Register cert group changed observer
        FrameworkDatasourceCenter.getInstance().registerContentObserver(
                SmimeCertGroupModel::class.java, mObserver)

        // Register local SP data changed observer
        try {
            PreferenceStore.registerListener(
                    ArtifactRegistry.getContext(),
                    GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName),
                    mChangedListener)
        } catch (t : Throwable) {
            CMailLogger.logErrorTaggedThrowable(
                    TAG,
                    "[executeLoad] register SharedPreferenceChanged fail for key is empty",
                    t
            )
        }

        // Load local data
        querySwitchConfig(true)
    }

    override fun onRelease() {
        super.onRelease()

        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(
                SmimeCertGroupModel::class.java, mObserver)

        try {
            PreferenceStore.unregisterListener(
                    ArtifactRegistry.getContext(),
                    GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName),
                    mChangedListener)
        } catch (t : Throwable) {
            CMailLogger.logErrorTaggedThrowable(
                    TAG,
                    "[onRelease] unregister SharedPreferenceChanged fail for key is empty",
                    t
            )
        }
    }

    /**
     * Returns null both for a null alias and for an alias that has not been loaded.
     */
    override fun getCertList(accountAlias: String?): List<SmimeCertDetailModel>? {
        return if (accountAlias != null) {
            mSmimeCertMap[accountAlias]
        } else null
    }

    override val isEnabled: Boolean
        get() = mSmimeEnable

    /**
     * Returns the first certificate marked active, in list order, or null if the alias has no
     * certificates or none of them is active.
     */
    override fun getActiveCertDetail(accountAlias: String?): SmimeCertDetailModel? {
        if (accountAlias != null && getCertList(accountAlias) != null) {
            val certIter: Iterable<SmimeCertDetailModel>? = getCertList(accountAlias)
            certIter?.forEach{detail ->
                if (detail.isActive) {
                    return detail
                }
            }
        }
        return null
    }

    companion object {
        private const val TAG = "SmimeDisplayer"
    }
}

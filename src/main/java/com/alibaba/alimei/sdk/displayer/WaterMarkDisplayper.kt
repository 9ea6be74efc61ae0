/*
 * Holds the watermark data for one account: the user's organisation info and the watermark switch
 * scope config. executeLoad registers a datasource observer for WaterMarkGroupModel and a
 * preference listener on the account's feature-key store, then requests both models through the
 * general API. Every update stores the new model and calls notifyDataChanged. onRelease undoes
 * both registrations and clears the models.
 */
package com.alibaba.alimei.sdk.displayer

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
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
import com.alibaba.alimei.sdk.model.UserOrgInfoModel
import com.alibaba.alimei.sdk.model.WaterMarkGroupModel
import com.alibaba.alimei.sdk.model.WaterMarkSwitchScopeModel

internal class WaterMarkDisplayper(accountName: String?) : AbsWaterMarkDisplayer(accountName) {

    override var userOrgInfoModel: UserOrgInfoModel? = null
    /**
     * Written only by loadWaterMarkConfig's success callback. Its isOn comes from the local
     * feature config, not the server answer.
     */
    override var waterMarkSwitchScopeModel: WaterMarkSwitchScopeModel? = null

    private val mObserver: AccountChangeListener = object : AccountChangeListener {
        // Ignores other model types and other accounts' groups, and refreshes only the org info,
        // leaving the switch scope as it is.
        override fun onChanged(c: Class<out DataGroupModel?>?, model: DataGroupModel?) {
            if (model !is WaterMarkGroupModel) {
                return
            }
            val waterMarkModel: WaterMarkGroupModel = model
            if (waterMarkModel.getAccountName() != accountName) {
                return
            }
            userOrgInfoModel = waterMarkModel.userOrgInfoModel
            notifyDataChanged()
        }
    }

    private fun loadUserOrgInfo() {
        val callback: Callback2<UserOrgInfoModel> = object : Callback2<UserOrgInfoModel> {
            // A null result still replaces the stored model. Only an exception keeps the previous
            // value.
            override fun onSuccess(userOrgInfoModel: UserOrgInfoModel?) {
                this@WaterMarkDisplayper.userOrgInfoModel = userOrgInfoModel
                notifyDataChanged()
            }

            override fun onException(exception: AlimeiSdkException) {
                // failure is ignored
            }
        }
        MailFacade.getGeneralApi(accountName).queryCurUserOrgInfoModel(callback)
    }

    private fun loadWaterMarkConfig() {
        val callback: Callback2<WaterMarkSwitchScopeModel> = object: Callback2<WaterMarkSwitchScopeModel> {

            override fun onSuccess(model: WaterMarkSwitchScopeModel?) {
                waterMarkSwitchScopeModel = model
                // The local feature flag overrides whatever switch state the server returned. When
                // the result is null, the safe call skips this and the field stays null.
                waterMarkSwitchScopeModel?.isOn = GeneralFeatureConfigHelper.isWaterMarkEnable(accountName)
                // Wrapped so a failing listener is logged instead of escaping into the API
                // callback.
                try {
                    notifyDataChanged()
                } catch (e: Throwable) {
                    CMailLogger.logErrorTaggedThrowable(TAG, "[loadWaterMarkConfig] notifyDataChanged fail", e)
                }

            }

            override fun onException(exception: AlimeiSdkException) {
                // failure is ignored
            }
        }
        MailFacade.getGeneralApi(accountName).queryWaterMarkConfig(callback)
    }

    private val mWaterMarkInfoChangedListener: OnSharedPreferenceChangeListener = object : OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            if (TextUtils.isEmpty(key)) {
                CMailLogger.logErrorTagged(TAG, "onSharedPreferenceChanged fail for key is empty")
                return
            }
            // Only these three feature keys reload the config. Other keys in the same store, and
            // the org info, are left alone.
            if (TextUtils.equals(key, GeneralFeatureKey.WATER_MARK_ENABLE.getKey())
                ||  TextUtils.equals(key, GeneralFeatureKey.WATER_MARK_AVAILABLE_FROM_ORG.key)
                ||  TextUtils.equals(key, GeneralFeatureKey.WATER_MARK_CONFIG.key)) {
                loadWaterMarkConfig()
            }
        }
    }

    override fun executeLoad() {
        // Listeners are registered before the requests start, so changes that land while the
        // requests run are still seen.
        FrameworkDatasourceCenter.getInstance().registerContentObserver(WaterMarkGroupModel::class.java, mObserver)
        // A failure to register the preference listener is only logged, and the two requests below
        // still run.
        try {
            PreferenceStore.registerListener(ArtifactRegistry.getContext(),
                GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName),
                mWaterMarkInfoChangedListener)
        } catch (e: Throwable) {
            CMailLogger.logErrorTaggedThrowable(TAG, "[executeLoad] register SharedPreferenceChanged fail for key is empty", e)
        }

        loadWaterMarkConfig()
        loadUserOrgInfo()
    }

    override fun onRelease() {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(WaterMarkGroupModel::class.java, mObserver)
        try {
            // Uses the same storage key as executeLoad, so the listener registered there is the
            // one removed.
            PreferenceStore.unregisterListener(ArtifactRegistry.getContext(),
                                                GeneralFeatureConfigHelper.getFeatureKeysStorageKey(this.accountName),
                                                mWaterMarkInfoChangedListener)
        } catch (e: Throwable) {
            CMailLogger.logErrorTaggedThrowable(TAG, "[onRelease] unregister SharedPreferenceChanged fail for key is empty", e)
        }
        // Both models are reset so the next executeLoad starts from null.
        userOrgInfoModel = null
        waterMarkSwitchScopeModel = null
    }

    companion object{
        private const val TAG = "WaterMarkDisplayper"
    }
}

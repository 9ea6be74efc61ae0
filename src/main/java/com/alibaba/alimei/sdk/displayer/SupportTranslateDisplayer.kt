/*
 * Keeps the translation languages supported for one account, read from the watermark datasource
 * and refreshed from the server at most once per expiry window. executeLoad registers a datasource
 * observer once, reads the stored languages on a background task, then rebuilds mSupportMap and
 * mListDatas on the main thread and notifies listeners. Only the public load goes on to
 * loadFromRpc, while observer-triggered reloads reread local data only.
 */
package com.alibaba.alimei.sdk.displayer

import android.text.TextUtils
import app.account.api.AccountChangeListener
import app.account.api.Callback2
import app.account4.MailFacade
import app.log3.CMailLogger
import app.mail.api.DatasourceManager
import app.task.TaskRunnerFactory
import app.util4.MainHandler
import app.util4.PreferenceStore
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.SupportLanguageModel
import com.alibaba.alimei.sdk.model.SupportTranslateGroupModel
import java.util.concurrent.atomic.AtomicBoolean

internal class SupportTranslateDisplayer(accountName: String?) : AbsSupportTranslateDisplayer(accountName) {

    /** 存储支持的语言 {'language' -> 'SupportLanguageModel'}  */
    @JvmField
    internal val mSupportMap: MutableMap<String?, SupportLanguageModel?> = LinkedHashMap()
    private var mContentObserver: AccountChangeListener? = null

    /** 防止并发请求  */
    private val mRpcRequsting = AtomicBoolean(false)

    override fun isSupportTranslate(): Boolean {
        // True only once a local load has put at least one entry with a non-empty language into
        // mListDatas.
        return mListDatas.isNotEmpty();
    }

    override fun executeLoad() {
        executeLoad(true);
    }

    override fun onRelease() {
        mSupportMap.clear();
        mContentObserver?.let {
            DatasourceManager.getInstance().unregisterObserver(SupportTranslateGroupModel::class.java, it)
            mContentObserver = null;
        }
    }

    /**
     * fromServer is false for reloads coming from the observer, so a datasource change only
     * rereads local data and cannot start another server request.
     */
    private fun executeLoad(fromServer: Boolean) {
        if (mContentObserver == null) {
            mContentObserver = object : AccountChangeListener {
                override fun onChanged(c: Class<out DataGroupModel>?, model: DataGroupModel?) {
                    if (model !is SupportTranslateGroupModel) {
                        return;
                    }
                    executeLoad(false);
                }
            };
            DatasourceManager.getInstance().registerObserver(SupportTranslateGroupModel::class.java, mContentObserver);
        }
        TaskRunnerFactory.createDefault().executeNamed(TAG, object: Runnable {
            override fun run() {
                val models  = DatasourceManager.getWaterMarkDatasource().getSupportedLanguages(accountName);
                // Both collections are cleared and refilled here on the main thread, so readers on
                // that thread never see a half-built list.
                MainHandler.getInstance().post(object : Runnable {

                    override fun run() {
                        mSupportMap.clear();
                        mListDatas.clear();

                        models?.forEach {
                            if (!TextUtils.isEmpty(it.language)) {
                                mSupportMap.put(it.language, it);
                                mListDatas.add(it);
                            }
                        }

                        notifyDataChanged();
                        if (fromServer) {
                            // Forced when the datasource returned null or an empty list, so an
                            // account with no stored languages bypasses the expiry check.
                            loadFromRpc(models == null || models.isEmpty());
                        }
                    }
                })
            }
        });
    }

    private val expireTimeKey: String
        /**
         * Per-account key. The value stored under it is an expiry time, not the time of the last
         * request.
         */
        private get() = "mail_support_translate_expire_time_key_$accountName"

    /**
     * 加载服务端接口
     */
    internal fun loadFromRpc(isForce: Boolean) {
        if (!mRpcRequsting.compareAndSet(false, true)) {
            CMailLogger.logInfoTagged(TAG, "[loadFromRpc] requesting, so return");
            return;
        }

        val lastReqTime = PreferenceStore.getLong(MailFacade.getContext(), SDK_KEY_SP, expireTimeKey, 0L);
        // Example: a success at time T stores T plus SDK_DURATION, three days or 259,200,000 ms,
        // so non-forced calls before then return early. The default 0 lets the first call through.
        if (!isForce && System.currentTimeMillis() < lastReqTime) {
            CMailLogger.logInfoTagged(TAG, "[loadFromRpc] lastReqTime not fill, reqesting, so return");
            mRpcRequsting.set(false);
            return;
        }

        CMailLogger.logInfoTagged(TAG, "[loadFromRpc] reqesting");
        val additionalApi = MailFacade.getMailAdditionalApi(accountName)
        if (additionalApi == null) {
            mRpcRequsting.set(false);
            return;
        }
        additionalApi.getSupportLanguages(object : Callback2<MutableList<SupportLanguageModel?>?> {
            override fun onSuccess(languages: MutableList<SupportLanguageModel?>?) {
                mRpcRequsting.set(false);
                // Only success moves the expiry forward. After an exception the stored value is
                // unchanged, so the next call may request again.
                PreferenceStore.putLong(MailFacade.getContext(), SDK_KEY_SP, expireTimeKey, System.currentTimeMillis() + SDK_DURATION);
            }

            override fun onException(exception: AlimeiSdkException?) {
                mRpcRequsting.set(false);
            }

        })
    }

    companion object {
        private const val TAG = "SupportTranslateDisplayer";
        private const val SDK_KEY_SP = "mail_sdk_sp";
        private const val SDK_DURATION = 3 * 24 * 60 * 60 * 1000L;
    }
}

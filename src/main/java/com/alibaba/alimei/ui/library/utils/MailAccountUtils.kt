/*
 * Records each account that logs in as a JSON string array in preferences, reports which of those
 * accounts are not currently signed in, and schedules background pruning of old mail. Each public
 * entry point hands its work to a named task runner. The history read and write run inside that
 * task, and so does the callback that receives the history list. Reading merges the stored history
 * with a separately stored common email, then subtracts the accounts the SDK reports as signed in.
 */
package com.alibaba.alimei.ui.library.utils

import com.alibaba.alimei.sdk.threadpool.ThreadPriority
import com.alibaba.alimei.ui.library.AliMailSDK
import com.google.gson.reflect.TypeToken
import app.mail.api.DatasourceManager
import app.init2.ResultFunction1
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import app.task.TaskRunnerFactory
import app.util4.GsonProvider
import app.util4.PreferenceStore
import app.util4.StringUtils2
import java.lang.reflect.Type
import java.util.Locale

object MailAccountUtils {

    @JvmStatic
    fun scheduleCleanOldMails() {
        // Runs the cleanup on a low-priority named runner so the delete does not compete with
        // user-facing work.
        TaskRunnerFactory.createNamedWithPriority("Alimail cleanOldMails", ThreadPriority.LOW).executeNamed("cleanOldMails") {
            cleanOldMails()
        }
    }

    private fun cleanOldMails() {

        // Any failure is logged and swallowed, so a failed cleanup never reaches the scheduler.
        try {
            DatasourceManager.getConversationDatasource().deleteOldMails(2000, 1800)
        } catch (throwable: Throwable) {
            Logger2.error(TAG, "cleanOldMails", throwable)
        }
    }

    private fun collectHistoryAccounts(callback: ResultFunction1<in List<String>, Void>) {
        // The LinkedHashSet removes duplicates and keeps insertion order. For example, history
        // ["a","b"], common email "b" and signed-in "a" yield ["b"].
        val usedAccounts = LinkedHashSet<String>()
        val json = PreferenceStore.getStringOrNull(AliMailSDK.getContext(), PREF_KEY, KEY_HISTORY_LOGIN_ACCOUNT)
        val historyAccounts: List<String>? = GsonProvider.getGson().fromJson(json, HistoryAccountsType().type)
        // isNullOrEmpty covers both a missing preference and an empty stored array.
        if (!historyAccounts.isNullOrEmpty()) {
            usedAccounts.addAll(historyAccounts)
        }

        val commonEmail = PreferenceStore.getStringOrNull(AliMailSDK.getContext(), PREF_KEY, KEY_COMMON_EMAIL)
        if (commonEmail != null) {
            usedAccounts.add(commonEmail)
        }

        // Removing the signed-in names last makes only accounts without an active login survive,
        // including the common email.
        val accountModels = AlimeiSdkProxy.getAccountApi().queryAllAccountsSync()
        accountModels.forEach { userModel ->
            usedAccounts.remove(userModel.accountName)
        }
        callback.invoke(usedAccounts.toList())
    }

    private fun storeHistoryLoginAccount(account: String) {
        // This is a read-modify-write of the whole array. Re-adding a known account does not move
        // it: ["a","b"] plus "a" stays ["a","b"], while plus "c" gives ["a","b","c"].
        val usedAccounts = LinkedHashSet<String>()

        val json = PreferenceStore.getStringOrNull(AliMailSDK.getContext(), PREF_KEY, KEY_HISTORY_LOGIN_ACCOUNT)
        val type: Type = HistoryLoginAccountsType().type

        val historyAccounts: List<String>? = GsonProvider.getGson().fromJson(json, type)
        if (!historyAccounts.isNullOrEmpty()) {
            usedAccounts.addAll(historyAccounts)
        }
        usedAccounts.add(account)

        val accountsJson = GsonProvider.getGson().toJson(usedAccounts)
        PreferenceStore.putString(AliMailSDK.getContext(), PREF_KEY, KEY_HISTORY_LOGIN_ACCOUNT, accountsJson)
    }

    /**
     * get history accounts without login
     */
    @JvmStatic
    fun getHistoryAccountsWithoutLogin(callback: ResultFunction1<in List<String>, Void>) {
        TaskRunnerFactory.createNamed(TAG).executeNamed("getHistoryAccountsWithoutLogin") {
            collectHistoryAccounts(callback)
        }
    }

    /**
     * 构建占位邮箱地址
     */
    @JvmStatic
    fun buildPlaceholderAddress(domain: String): String {
        // Prefixes a fixed local part to the domain and lowercases the result with Locale.ROOT, so
        // the casing does not depend on the device language.
        val address = StringUtils2.getAppendString("xxxxx@", domain).lowercase(Locale.ROOT)
        return address
    }

    @JvmStatic
    fun saveHistoryLoginAccount(account: String?) {
        // A null account is dropped before any task is scheduled.
        if (account == null) return

        TaskRunnerFactory.createNamed(TAG).executeNamed("saveHistoryLoginAccount") {
            storeHistoryLoginAccount(account)
        }
    }

    private const val TAG: String = "MailAccountUtils"
    /**
     * Passed as the store name on every preference read and write here.
     */
    private const val PREF_KEY: String = "new_mail"
    private const val KEY_HISTORY_LOGIN_ACCOUNT: String = "history_login_accounts"
    private const val KEY_COMMON_EMAIL: String = "mail_common_key"

    /**
     * The anonymous TypeToken subclass captures List<String> so Gson can rebuild the generic list.
     */
    private class HistoryAccountsType : TypeToken<List<String>>() {}

    private class HistoryLoginAccountsType : TypeToken<List<String>>() {}
}

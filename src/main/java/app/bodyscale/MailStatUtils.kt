/*
 * Counts the stored mail accounts by type and sends one tracking event with the counts and a
 * multi-account flag. reportAccountStatistics only hands the work to a named task runner.
 * reportAccountStats queries the accounts synchronously, tallies them, turns the counts into
 * strings and passes them to the tracker. Any throwable is logged rather than thrown.
 */
package app.bodyscale

import app.context2.ArtifactRegistry
import app.log4.Logger2
import app.task.TaskRunnerFactory
import com.alibaba.alimei.framework.model.UserAccountModel
import app.account4.AlimeiSdkProxy
import kotlin.jvm.JvmStatic

object MailStatUtils {

    private const val ALI_PERSONAL_MAIL_COUNT = "ali_personal_mail_count"
    private const val ALI_CORPORATION_MAIL_COUNT = "ali_corporation_mail_count"
    private const val IMAP_MAIL_COUNT = "imap_mail_count"
    private const val EXCHANGE_MAIL_COUNT = "exchange_mail_count"
    private const val MULTI_ACCOUNTS = "multi_accounts"

    private const val TAG = "CMailStatUtils"

    @JvmStatic
    fun reportAccountStatistics() {
        TaskRunnerFactory.createNamed(TAG).execute(Runnable {
            reportAccountStats()
        })
    }


    private fun reportAccountStats() {
        try {
            val accountModelList: MutableList<UserAccountModel>? = AlimeiSdkProxy.getAccountApi().queryAllAccountsSync()
            // Every bucket starts at 0.0, so a sent event always carries all four counts in this
            // order, even when no account falls into a bucket.
            val accountStat = linkedMapOf<String, Double>()
            accountStat[ALI_PERSONAL_MAIL_COUNT] = 0.0
            accountStat[ALI_CORPORATION_MAIL_COUNT] = 0.0
            accountStat[IMAP_MAIL_COUNT] = 0.0
            accountStat[EXCHANGE_MAIL_COUNT] = 0.0

            // With no accounts, nothing is sent, not even zero counts.
            if (accountModelList == null || accountModelList.isEmpty()) {
                return
            }
            for(userAccount in accountModelList) {
                val accountName = userAccount.accountName
                // counts accounts per type code reported by the account API
                when (AlimeiSdkProxy.getAccountApi().getAccountType(accountName)) {
                    // Codes 10 and 11 share the IMAP bucket, and any other code is not counted.
                    // For example, codes 0, 11, 11 and 5 give corporation 1.0 and IMAP 2.0.
                    0 -> accountStat[ALI_CORPORATION_MAIL_COUNT] = (accountStat[ALI_CORPORATION_MAIL_COUNT] ?: 0).toDouble() + 1
                    1 -> accountStat[ALI_PERSONAL_MAIL_COUNT] = (accountStat[ALI_PERSONAL_MAIL_COUNT] ?: 0).toDouble() + 1
                     10, 11 -> accountStat[IMAP_MAIL_COUNT] = (accountStat[IMAP_MAIL_COUNT] ?: 0).toDouble() + 1
                    13 -> accountStat[EXCHANGE_MAIL_COUNT] = (accountStat[EXCHANGE_MAIL_COUNT] ?: 0).toDouble() + 1
                }
            }

            val statWithTag = linkedMapOf<String, String>()
            // The flag uses the raw list size, so accounts with unmatched codes still count.
            statWithTag[MULTI_ACCOUNTS] = if (accountModelList.size > 1) "true" else "false";

            val statistics = ArtifactRegistry.getMotu()
            // Without a tracker, the counts are computed and then dropped.
            if (statistics != null) {
                val realmap = linkedMapOf<String, String>()
                accountStat.iterator().forEach {
                    realmap[it.key] = it.value.toString()
                }
                statistics.trackEvent("AliMail", "mail_account", statWithTag, realmap);
            }
        } catch (throwable: Throwable) {
            Logger2.errorWithThrowable(TAG, throwable);
        }
    }

}

/*
 * Reports a page visit for an activity with optional parameters, but only for accounts of the
 * default type; other accounts are ignored.
 */
package app.account.util

import app.account4.MailFacade
import app.log3.AccountUtils

object AccountVisitReporter {
    /**
     * 统计页面进入
     */
    @JvmStatic
    fun reportVisit2(accountName: String, activity: String, params: Map<String, String>?) {
        if (!AccountUtils.isDefaultAccountType(accountName)) {
            return
        }

        MailFacade.getGeneralApi(accountName).reportVisit(activity, params, null)
    }
}

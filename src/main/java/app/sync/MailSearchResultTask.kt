/*
 * Adds a step to tag-based mail search sync: each search result first gets the parent's handling,
 * then goes to EptMailUtils along with the account's id and name.
 */
package app.sync

import app.mail.ept.EptMailUtils
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class MailSearchResultTask(accountName: String?, tag: String?, startTime: Long, endTime: Long) : MailByTagSyncTask(accountName, tag, startTime, endTime) {

    override fun handleSearchResult(result: SearchMailResult?) {
        val change: IpChange? = `$ipChange`
        if (AndroidInstantRuntime.support(change, "683146129")) {
            change!!.`ipc$dispatch`("683146129", arrayOf(this, result))
        } else {
            super.handleSearchResult(result)
            // The account id is read from the account at handling time.
            EptMailUtils.handleMailSearchResult(account.id, accountName, result)
        }
    }

    companion object {
        private var `$ipChange`: IpChange? = null
    }
}

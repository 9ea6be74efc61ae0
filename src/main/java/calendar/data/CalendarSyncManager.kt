package calendar.data

import app.account.api.Callback2
import app.account4.MailFacade
import app.log4.Logger2
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.framework.model.UserAccountModel
import java.util.concurrent.ConcurrentHashMap

/**
 * Calendar sync of the signed-in accounts: initialize starts one calendar sync for each account
 * not synced yet in this process; clearAccount forgets an account (on logout), so it is synced
 * again when it comes back.
 */
object CalendarSyncManager {

    private const val TAG = "CalendarSync"

    private val syncedAccounts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun initialize() {
        MailFacade.getAccountApi().queryAllAccounts(object : Callback2<List<UserAccountModel?>> {
            override fun onSuccess(users: List<UserAccountModel?>?) {
                users?.mapNotNull { it?.accountName }?.filter { it.isNotEmpty() && syncedAccounts.add(it) }?.forEach {
                    MailFacade.getCalendarApi(it)?.startSyncCalendar(false)
                }
            }

            override fun onException(e: AlimeiSdkException?) {
                Logger2.errorWithThrowable(TAG, e)
            }
        })
    }

    fun clearAccount(accountName: String?) {
        accountName ?: return
        syncedAccounts.remove(accountName)
    }
}

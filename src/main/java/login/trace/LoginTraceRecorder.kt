/*
 * Collects timestamps for one login call and reports them as a single monitoring event.
 * onCallStart clears the shared model and starts each call. Each other callback stores
 * SystemClock.elapsedRealtime() under a fixed event name, and the end callbacks that take a
 * Throwable also store its stack trace. onCallEnd records the last stamp and then sends the
 * durations of the call, check, login and folder-sync phases, each derived by
 * ARFUtils.getEventCostTime from its start/end pair, together with success and error details. One
 * instance holds one model, so overlapping logins on it would mix their stamps.
 */
package login.trace

import android.os.SystemClock
import app.util4.ThrowableUtils
import app.util6.MailUtils
import com.alibaba.alimei.restfulapi.utils.ARFUtils
import com.alibaba.alimei.ui.library.statistics.data.LoginTraceModel
import stats.StatisticsProxy

class LoginTraceRecorder : LoginTracer {

    private val model = LoginTraceModel()

    private fun reportLoginTrace() {
        val loginEventsMap = model.loginEventsMap
        // success depends only on whether an exception text was stored, so a failure in any phase
        // gives false here.
        model.success = model.exceptionDetail.isNullOrEmpty()

        val totalTime = ARFUtils.getEventCostTime(loginEventsMap, "callStart", "callEnd")
        val checkTime = ARFUtils.getEventCostTime(loginEventsMap, "checkStart", "checkEnd")
        val loginTime = ARFUtils.getEventCostTime(loginEventsMap, "loginStart", "loginEnd")
        val syncFolderTime = ARFUtils.getEventCostTime(loginEventsMap, "syncFolderStart", "syncFolderEnd")

        val events = mutableMapOf<String, String?>().apply {
            // Durations are sent as decimal strings; for example, a cost of 1200 is sent as
            // 1200.0.
            put("total_time", totalTime.toDouble().toString())
            put("check_time", checkTime.toDouble().toString())
            put("login_time", loginTime.toDouble().toString())
            put("sync_folder_time", syncFolderTime.toDouble().toString())
            put("success_count", if (model.success) "1.0" else "0.0")
        }

        val dimensions = mutableMapOf<String, String?>().apply {
            put("err_msg", model.exceptionDetail)
            // err_code is null on success and -1 on any failure.
            put("err_code", if (model.success) null else "-1")
            put("domain", MailUtils.getDomain(model.accountName))
            put("account_type", model.accountType)
        }

        StatisticsProxy.getMonitor().trackEvent("AliMail", "login", events, dimensions)
    }

    private fun recordEvent(eventName: String, throwable: Throwable?) {
        // A repeated event name overwrites the earlier stamp, so only the last one is used.
        model.loginEventsMap[eventName] = SystemClock.elapsedRealtime()
        if (throwable != null) {
            model.success = false
            // If several phases fail, the last failure's stack trace replaces the earlier ones.
            model.exceptionDetail = ThrowableUtils.getStackTraceString(throwable)
        }
    }

    private fun recordEvent(eventName: String) {
        recordEvent(eventName, null)
    }

    override fun onLoginStart(name: String, type: String) {
        model.accountType = type
        recordEvent("loginStart")
    }

    override fun onCheckStart(name: String) {
        recordEvent("checkStart")
    }
    override fun onCallStart(name: String) {
        // Clearing drops the stamps and errors of the previous call before the new call is
        // recorded.
        model.clear()
        model.accountName = name
        recordEvent("callStart")
    }

    override fun onLoginEnd(name: String, throwable: Throwable?) {
        recordEvent("loginEnd", throwable)
    }

    override fun onCallEnd(name: String) {
        recordEvent("callEnd")
        reportLoginTrace()
    }

    override fun onCheckEnd(name: String, throwable: Throwable?) {
        recordEvent("checkEnd", throwable)
    }

    override fun onSyncFolderStart(name: String) {
        recordEvent("syncFolderStart")
    }
    override fun onSyncFolderEnd(name: String, throwable: Throwable?) {
        recordEvent("syncFolderEnd", throwable)
    }
}

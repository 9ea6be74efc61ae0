/*
 * Turns intents delivered to the home screen into navigation. handleIntent splits on the from_biz
 * extra into a calendar-alarm path and a home path. The home path either routes to a named page,
 * after switching account if needed, or treats the intent as a push that opens a mail or calendar
 * detail. Mail detail opening is posted to the main handler and calendar loading is delayed, so
 * view state is rechecked when the deferred work runs.
 */
package app.home

import android.content.Intent
import android.text.TextUtils
import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface
import com.alibaba.alimei.lanucher.agoo.AgooUtils
import com.alibaba.alimei.lanucher.agoo.model.AgooPushExtModel
import com.alibaba.alimei.mailinterface.library.AliMailInterface
import com.alibaba.alimei.sdk.model.EventDetailModel
import com.alibaba.alimei.sdk.model.MailDetailModel
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.activity.MessageCompose
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen
import com.alibaba.alimei.framework.ResultCallback
import app.account.util.AccountUtils
import app.account.util.MailUtils
import app.account4.MailFacade
import app.contextstate.ContextStateStore
import app.log4.Logger2
import app.util4.MainHandler
import app.util4.SimpleCallback
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import mail.ui.listener.ListenerFactory

class HomePagerPresenter(val mView: HomeView) : BaseIntentHandler() {
    private val tag = "HomePagerPresenter"

    /**
     * Falls back to the intent's to_page and account_name extras when the arguments are empty or
     * null. If the account differs from the current one (ignoring case), navigation waits for
     * onSuccess of the asynchronous account switch; otherwise it navigates at once.
     */
    private fun routeToPage(accountName: String?, page: String?, intent: Intent) {
        val pageFinal = if (TextUtils.isEmpty(page)) "${intent.getStringExtra("to_page")}" else page

        val accountNameFinal = if (accountName == null) intent.getStringExtra("account_name") else accountName
        if (accountNameFinal != null) {
            if (!accountNameFinal.equals(MailUtils.getCurrentAccountName2(), ignoreCase = true)) {
                AccountUtils.setCurrentAccountName(accountNameFinal, object : SimpleCallback<String?>() {
                    override fun onSuccess(data: String?) {
                        navigateTo(pageFinal, intent)
                    }
                })
                return
            } else {
                navigateTo(pageFinal, intent)
            }
        } else {
            navigateTo(pageFinal, intent)
        }
    }

    /**
     * Unknown page values, including null, match no branch and do nothing.
     */
    private fun navigateTo(page: String?, intent: Intent) {

        when (page) {

            "to_mail_detail" -> {
                val serverId = intent.getStringExtra("mail_server_id")
                showMailDetail(serverId)
            }

            "to_mail_list" -> {
                // nothing to open for the mail list page
            }

            "to_mail_compose" -> {
                val activity = mView.hostActivity
                if (activity == null){
                    return
                }
                // A mailto intent is forwarded to MessageComposeOpen with its action, data and
                // extras; any other intent opens the plain compose screen.
                if (MessageCompose.isMailtoIntent(activity, intent)) {
                    val i = Intent(activity, MessageComposeOpen::class.java)
                    i.setAction(intent.action)
                    i.data = intent.data
                    i.putExtras(intent)
                    // The extras were already copied, so the new intent keeps to_page; clearing
                    // to_page and data on the original means handling it again no longer routes to
                    // compose.
                    intent.removeExtra("to_page")
                    intent.data = null
                    mView.onPause()
                    activity.startActivity(i)
                } else {
                    AliMailInterface.getInterfaceImpl().nav2WriteMail(activity)
                }
            }

        }
    }

    /**
     * Missing eventid, eventstart or eventend extras default to -1 and are passed on unchanged;
     * the detail opens before the alarm for that event is dismissed.
     */
    private fun handleCalendarIntent(intent: Intent?) {

        if (intent == null) {
            return
        }

        this.mView.onResume()
        val eventId = intent.getLongExtra("eventid", -1)
        val startTimeMills = intent.getLongExtra("eventstart", -1)
        val endTimeMills = intent.getLongExtra("eventend", -1)
        AliMailCalendarInterface.getInteraceImpl().nav2EventDetailForNotication(mView.hostActivity, eventId, startTimeMills, endTimeMills)
        AliMailCalendarInterface.getInteraceImpl().dismissAlarm(mView.hostActivity, eventId, startTimeMills, endTimeMills)
    }

    private fun handleHomeIntent(intent: Intent?) {

        if (intent == null) {
            return
        }

        // A non-null to_page routes to that page; otherwise the intent is treated as a push.
        val page = intent.getStringExtra("to_page")
        val accountName = intent.getStringExtra("account_name")
        if (page != null) {
            routeToPage(accountName, page, intent)
        } else {
            handlePushIntent(intent)
        }
    }

    private fun handlePushIntent(intent: Intent?) {
        if (intent != null) {
            val mailServerId = intent.getStringExtra("mail_server_id")
            val accountName = intent.getStringExtra("account_name")
            val body = intent.getStringExtra("body")
            // The trace id comes from id, or from mail_common_key when id is null or empty.
            var msgId = intent.getStringExtra("id")
            if (TextUtils.isEmpty(msgId)) {
                msgId = intent.getStringExtra("mail_common_key")
            }

            AgooUtils.handleAgooMsgTrace(AliMailSDK.getContext(), msgId)
            // With both account name and server id, the detail opens only after
            // handleMailNotification succeeds; otherwise a non-empty body is decoded, and with
            // neither nothing opens.
            if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(mailServerId)) {
                AgooUtils.handleMailNotification(accountName, mailServerId, object : SimpleCallback<String?>() {
                    override fun onSuccess(data: String?) {
                        showMailDetail(mailServerId)
                    }
                })
            } else if (!TextUtils.isEmpty(body)) {
                AgooUtils.handleAgooXPNMsg(body) { agooPushExtModel: AgooPushExtModel? -> handleXpnModel(agooPushExtModel) }
            }
        }
    }

    /**
     * Returns true when the target URL is a mail or calendar detail and that page was started,
     * false for anything else, including a null model.
     */
    private fun handleXpnModel(agooPushExtModel: AgooPushExtModel?): Boolean {
        if (AgooUtils.isMailDetailPage(agooPushExtModel?.targetUrl)) {
            showMailDetail(agooPushExtModel?.mailId)
            return true
        } else if (AgooUtils.isCalendarDetailPage(agooPushExtModel?.targetUrl)) {
            showCalendarDetail(agooPushExtModel)
            return true
        }

        return false
    }

    private fun showCalendarDetail(agooPushExtModel: AgooPushExtModel?) {
        mView.onResume()
        if (agooPushExtModel == null) {
            Logger2.verbose(tag, "showCalendarDetail agooPushExtModel is null")
            return
        }

        // startTime is multiplied by 1000 in place, so passing the same model twice scales it
        // twice; the load then runs 1000 ms later on the main handler.
        agooPushExtModel.startTime *= 1000
        MainHandler.getInstance().postDelayed({ showCalendarDetailDelayed(agooPushExtModel) }, 1000)
    }

    private fun showCalendarDetailDelayed(agooPushExtModel: AgooPushExtModel) {
        MailFacade.getCalendarApi(agooPushExtModel.email).loadEventDetail(agooPushExtModel.calendarId, agooPushExtModel.startTime, CalendarDetailCallback())
    }

    /**
     * The result may arrive after the view is gone, so navigation happens only while the view is
     * active and the event is non-null; failures are only logged.
     */
    inner class CalendarDetailCallback : ResultCallback<EventDetailModel?> {
        override fun onSuccess(eventDetail: EventDetailModel?) {
            if (mView.isActive && eventDetail != null) {
                AliMailCalendarInterface.getInteraceImpl().nav2EventDetailForNotication(mView.hostActivity, eventDetail.id, eventDetail.startMillis, eventDetail.endMillis)
            }
        }

        override fun onException(exception: AlimeiSdkException?) {
            Logger2.error(tag, "showCalendarDetail onException", exception)
        }

    }

    /**
     * Pauses the view now and defers the open to a later main-thread message, where activity state
     * is checked again.
     */
    private fun showMailDetail(serverId: String?) {
        mView.onPause()
        MainHandler.getInstance().post { showMailDetailNow(serverId) }
    }

    private fun showMailDetailNow(serverId: String?) {
        if (!mView.isActive) {
            Logger2.verbose(tag, "showMailDetailV2 fail for view is not active")
            return
        }

        val activity = mView.hostActivity
        if (activity == null) {
            Logger2.verbose(tag, "showMailDetailV2 fail for activity is null")
            return
        }

        // Only serverId is set; the snippet listener for the activity's context state receives it
        // with the view's lifecycle owner and current page.
        val mailDetailModel = MailDetailModel(0);
        mailDetailModel.serverId = serverId
        ListenerFactory.getSnippetListener(ContextStateStore.getInstance().getDelta(activity)).onDetailUpdated(mView.lifecycleOwner, mailDetailModel, mView.currentPage)
    }

    override fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // A missing from_biz reads as 0 and takes the home path; values other than 0 and 1 are
        // ignored.
        when (intent.getIntExtra("from_biz", 0)) {
            1 -> handleCalendarIntent(intent)
            0 -> handleHomeIntent(intent)
        }
    }

}

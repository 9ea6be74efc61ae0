/*
 * Opens the feedback flow only when AppUtils reports a China locale and otherwise reports Limited
 * to the callback. When enabled, it always calls FeedbackToolbox on the main thread.
 */
package app.feedback

import android.os.Looper
import app.log4.Logger2
import app.util2.AppUtils
import app.util4.MainHandler
import com.alibaba.dingtalk.feedback.FeedbackCallback
import com.alibaba.dingtalk.feedback.FeedbackToolbox

object FeedbackLauncher {
    @JvmStatic
    fun show(feedbackId: String, category: String?, eventName: String?, callback: FeedbackCallback?) {
        if (!isEnabled()) {
            Logger2.verbose("FeedbackUtils", "Feedback module not enabled.")
            callback?.onCompletion(FeedbackCallback.Code.Limited, "Feedback module not enabled.")
            return
        }

        // On the main thread the toolbox runs at once; from any other thread it is posted to the
        // main handler and runs later, after show has returned.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showFeedback(feedbackId, category, eventName, callback)
        } else {
            MainHandler.getInstance().post {
                showFeedback(feedbackId, category, eventName, callback)
            }
        }
    }

    private fun showFeedback(feedbackId: String, category: String?, eventName: String?, callback: FeedbackCallback?) {
        FeedbackToolbox.showFeedbackWithCheck(feedbackId, category, eventName, callback)
    }

    private fun isEnabled(): Boolean {
        return AppUtils.isChinaLocale()
    }
}

/*
 * Implements the feedback module's base dependency by forwarding each request to app utilities:
 * time formatting, activity and context checks, screen height, the main-thread handler, logging
 * and dp conversion. No member keeps state, so they can be called in any order.
 */
package app.feedback

import android.app.Activity
import android.content.Context
import android.os.Handler
import app.context2.ArtifactRegistry
import app.log4.Logger2
import app.util2.ViewUtils2
import app.util4.MainHandler
import app.util4.TimeFormatUtils
import com.alibaba.dingtalk.feedback.dependency.IFeedbackBaseDep

class FeedbackBaseDepImpl : IFeedbackBaseDep {
    override fun getDateWithMillis(id: Long): String {
        return TimeFormatUtils.formatTimestampFull(id)
    }

    /**
     * Reads the device clock in milliseconds on every access; no server time is consulted.
     */
    override val lwpOrSystemTime: Long
        get() = System.currentTimeMillis()

    override val currentUserUid: Long
        get() {
            return 1L
        }

    override fun isActivitySafeForDialog(activity: Activity?): Boolean {
        return !ViewUtils2.isActivityFinished(activity)
    }

    override fun isContextActive(context: Context?): Boolean {
        return ViewUtils2.isActivityValid(context)
    }

    override fun getScreenHeight(activity: Context?): Int {
        return ViewUtils2.getScreenHeight(activity)
    }

    override val mainLooperHandler: Handler
        get() {
            return MainHandler.getInstance()
        }


    override fun getBooleanValue(model: String, key: String, defaultValue: Boolean): Boolean {
        return true
    }

    override fun trace(tag: String?, action: String?, message: String?) {
        // The log tag joins tag and action as "tag: action"; a null tag or action appears as the
        // text null through the string template.
        Logger2.warn("$tag: $action", message)
    }

    override fun dp2px(value: Float): Int {
        // toInt truncates before conversion, so 1.9 dp is converted as 1 dp.
        return ViewUtils2.dpToPx(ArtifactRegistry.getContext(), value.toInt())
    }
}

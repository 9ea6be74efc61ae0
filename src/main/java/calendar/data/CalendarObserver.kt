/*
 * Watches the system calendar provider and, three seconds after the last relevant change, sends
 * calendar_system_data_update for the default account. Changes seen while the app is in the
 * background are kept as one pending flag and replayed when it returns to the foreground.
 */
package calendar.data

import app.activity.AppStateListener
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import app.context2.ArtifactRegistry
import app.account4.MailFacade
import app.util4.MainHandler

/**
 * 监听日历系统变化
 */
class CalendarObserver(private val handler: Handler) : ContentObserver(handler) {
    /**
     * True between onBackground and onForeground; changes in that time only set pendingChange.
     */
    private var suspended = false
    private var pendingChange = false

    private val refreshTask =
        Runnable {
            pushDataUpdate()
        }

    private val listener =
        object : AppStateListener {
            override fun onForeground() {
                suspended = false
                if (pendingChange) {
                    pendingChange = false
                    // Any number of background changes collapse into one delayed push.
                    refreshTask.post()
                }
            }

            override fun onBackground() {
                suspended = true
            }
        }

    init {
        ArtifactRegistry.getLifecycle().setListener(listener)
    }

    override fun onChange(
        selfChange: Boolean,
        uri: Uri?,
    ) {
        super.onChange(selfChange, uri)
        // On a null uri, toString gives "null", which matches neither check, so nothing is posted.
        val uriStr = uri.toString()
        // Only event rows or the provider root trigger a push; other calendar tables are ignored.
        if (uriStr.startsWith("content://com.android.calendar/events") || TextUtils.equals(
                "content://com.android.calendar",
                uriStr,
            )
        ) {
            if (suspended) {
                pendingChange = true
            } else {
                refreshTask.post()
            }
        }
    }

    /**
     * 推送事件
     */
    private fun pushDataUpdate() {
        MailFacade.getStorage().sendEvent(
            "calendar_system_data_update",
            MailFacade.getAccountApi().defaultAccountName,
            1
        )
    }

    /**
     * 防抖 3s
     */
    private fun Runnable.post() {
        // Removing before posting restarts the timer on the shared main handler, so a burst of
        // changes yields one push three seconds after the last one.
        MainHandler.getInstance().removeCallbacks(this)
        MainHandler.getInstance().postDelayed(this, 3000)
    }


}

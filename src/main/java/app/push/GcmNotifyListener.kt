/*
 * Supplies the push notification click handler with the message text from the intent's "payload"
 * extra, and reports "gcm" as its source.
 */
package app.push

import android.content.Intent
import com.taobao.agoo.BaseNotifyClickActivity

class GcmNotifyListener : BaseNotifyClickActivity.INotifyListener {
    override fun parseMsgFromIntent(intent: Intent?): String? {
        // A null intent or a missing extra yields null.
        return intent?.getStringExtra("payload")
    }

    override fun getMsgSource(): String {
        return "gcm"
    }

    companion object Companion
}

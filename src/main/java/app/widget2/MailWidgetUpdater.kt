/*
 * Builds and sends the broadcast that asks the mail list app widget to refresh. A null context
 * produces no intent and no broadcast.
 */
package app.widget2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.alibaba.alimei.ui.library.appwidget.provider.MailListWidgetProvider

/**
 * 邮件 Widget（AppWidget） 相关API
 */
object MailWidgetUpdater {
    /**
     * 构造Widget的刷新请求
     */
    @JvmStatic
    fun createRefreshIntent(context: Context?): Intent? {
        var intent: Intent? = null
        if (context != null) {
            // The intent is explicit, with the widget provider as its component and the app's own
            // package, so only that receiver gets it.
            intent = Intent("ALIMAIL_MAIL_LIST_WIDGET_REFRESH")
            intent.setComponent(ComponentName(context, MailListWidgetProvider::class.java))
            intent.setPackage(context.packageName)
        }
        return intent
    }

    /**
     * 发起Widget的刷新广播
     */
    @JvmStatic
    fun sendRefreshBroadcast(context: Context?) {
        val intent = createRefreshIntent(context)
        // The context check is repeated even though a non-null intent already implies a non-null
        // context.
        if (intent != null && context != null) {
            context.sendBroadcast(intent)
        }
    }
}

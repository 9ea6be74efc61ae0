/*
 * Returns the displayer that the factory gives for a null account name, cast to
 * MailSignatureDisplayer. A result of another type throws ClassCastException.
 */
package app.webview

import com.alibaba.alimei.biz.base.ui.library.displayer.MailSignatureDisplayer
import com.alibaba.alimei.framework.displayer.DisplayerFactory
import kotlin.jvm.JvmStatic

object MailSignatureDisplayerHolder {

    @JvmStatic
    fun getMailSignatureDisplayer(): MailSignatureDisplayer {
        return DisplayerFactory.getInstance(null, MailSignatureDisplayer::class.java)
                as MailSignatureDisplayer
    }
}

/*
 * Supplies the feedback module with a new IconFontTextView typed as a TextView. If
 * AndroidInstantRuntime reports the method supported, the call goes through ipc$dispatch instead.
 */
package app.feedback

import android.content.Context
import android.widget.TextView
import com.alibaba.dingtalk.feedback.dependency.IFeedbackViewDep
import com.alibaba.mail.base.widget.IconFontTextView
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

/**
 * 视图依赖
 */
class FeedbackViewDepImpl : IFeedbackViewDep {
    override fun createIconFontTextView(context: Context): TextView {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "1597290539")) {
            ipChange!!.`ipc$dispatch`("1597290539", arrayOf(this, context)) as TextView
        } else IconFontTextView(context)
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

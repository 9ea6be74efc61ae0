/*
 * Shows the feedback feature's toasts as short toasts through ToastUtils2, using the Context from
 * AlimeiSdkProxy, unless the shared ipChange takes the call through ipc$dispatch when
 * AndroidInstantRuntime.support allows it.
 */
package app.feedback

import com.alibaba.dingtalk.feedback.dependency.IFeedbackToastDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.account4.AlimeiSdkProxy
import app.util2.ToastUtils2

/**
 * toast弹窗依赖实现
 */
class FeedbackToastImpl : IFeedbackToastDep {

    companion object {
        @Transient
        private var ipChange: IpChange? = null
    }

    /**
     * 显示一个toast弹窗
     */
    override fun showToast(text: String, gravity: Int, xOffset: Int, yOffset: Int, duration: Int) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "-1807088517"
            )
        ) {
            ipChange!!.`ipc$dispatch`(
                "-1807088517",
                arrayOf<Any>(this, text, gravity, xOffset, yOffset, duration)
            )
            // Returning here keeps a dispatched call from also showing the toast locally.
            return
        }
        ToastUtils2.showShortToast(AlimeiSdkProxy.getContext(), text)
    }
}

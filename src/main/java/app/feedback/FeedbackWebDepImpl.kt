/*
 * Opens the common web view for the feedback module by routing schemeBase plus "/commonwebview"
 * through ActivityRouter. The caller's bundle goes along as extras.
 */
package app.feedback

import android.content.Context
import android.os.Bundle
import app.route.ActivityRouter
import app.route.AppInfo
import com.alibaba.dingtalk.feedback.dependency.IFeedbackWebDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

class FeedbackWebDepImpl : IFeedbackWebDep {
    /**
     * The bundle is passed on as is; nothing here adds, removes or checks its keys.
     */
    override fun navToCommonWebView(context: Context, bundle: Bundle) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1714204424")) {
            ipChange!!.`ipc$dispatch`("-1714204424", arrayOf(this, context, bundle))
        } else ActivityRouter.openUrlWithExtras(
            context,
            AppInfo.schemeBase + "/commonwebview",
            bundle
        )
    }

    companion object {
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}

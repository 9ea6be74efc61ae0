package app.feedback

import android.app.Activity
import app.account4.AlimeiSdkProxy
import app.activity.ActivityProvider
import app.context2.ArtifactRegistry
import app.util2.AppUtils
import com.alibaba.dingtalk.feedback.dependency.IFeedbackEnvironmentDep

class FeedbackEnvironmentDepImpl : IFeedbackEnvironmentDep {


    override fun getTopActivity(): Activity? {
        // The "ALMLIFECYCLE" artifact must be an ActivityProvider, or the cast throws.
        return (ArtifactRegistry.getArtifact("ALMLIFECYCLE") as ActivityProvider).activity
    }

    override fun isDebug(): Boolean {
        return AppUtils.isDebuggable(AlimeiSdkProxy.context)
    }

    /**
     * Every mode other than third counts as not release.
     */
    override fun isNotRelease(): Boolean {
        return !(ArtifactRegistry.isModeThird())
    }

}

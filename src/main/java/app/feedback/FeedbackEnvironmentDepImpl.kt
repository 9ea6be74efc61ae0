/*
 * Answers the feedback module's environment queries from app state: the current top activity,
 * whether the build is debuggable, and whether ArtifactRegistry.isModeThird() is false.
 */
package app.feedback

import android.app.Activity
import app.account4.AlimeiSdkProxy
import app.activity.ActivityProvider
import app.context2.ArtifactRegistry
import app.util2.AppUtils
import com.alibaba.dingtalk.feedback.dependency.IFeedbackEnvironmentDep

class FeedbackEnvironmentDepImpl : IFeedbackEnvironmentDep {


    override val topActivity: Activity?
        get() {
            // The cast is to a non-null type, so a missing or differently typed artifact throws
            // instead of yielding null.
            return (ArtifactRegistry.getArtifact("ALMLIFECYCLE") as ActivityProvider).activity
        }

    override val isDebug: Boolean
        get() {
            return AppUtils.isDebuggable(AlimeiSdkProxy.getContext())
        }

    override val isNotRelease: Boolean
        get() {
            return !(ArtifactRegistry.isModeThird())
        }

}

/*
 * Reports connectivity to the feedback module by asking NetworkUtils2, with the SDK's context,
 * each time the property is read.
 */
package app.feedback

import app.account4.AlimeiSdkProxy
import app.util4.NetworkUtils2
import com.alibaba.dingtalk.feedback.dependency.IFeedbackNetworkDep

class NetworkDepImpl : IFeedbackNetworkDep {
    override val isNetworkConnected: Boolean
        get() {
            return NetworkUtils2.isNetworkConnected(AlimeiSdkProxy.getContext())
        }
}

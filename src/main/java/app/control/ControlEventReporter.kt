/*
 * Reports a control exposure event through the user-track object held by ArtifactRegistry, or
 * forwards the call to $ipChange when AndroidInstantRuntime supports it.
 */
package app.control

import app.context2.ArtifactRegistry
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

object ControlEventReporter {
    @Transient
    private var `$ipChange`: IpChange? = null

    @JvmStatic
    fun reportControlEvent(or: String?,ctrlName:String,params:Map<String,String>?) {
        val change = `$ipChange`
        if (AndroidInstantRuntime.support(change, "1920311497")) {
            change!!.`ipc$dispatch`("1920311497", arrayOf<Any?>(or, ctrlName, params))
            return
        }
        // A null tracker sends nothing, and any Throwable is printed rather than rethrown to the
        // caller.
        try {
            ArtifactRegistry.getUserTrack()?.sendExposure(or,ctrlName,params)
        } catch (t: Throwable) {
            t.printStackTrace();
        }
    }


}

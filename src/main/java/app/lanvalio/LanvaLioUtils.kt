/*
 * Decides whether an update response carrying lanvalio info is handed on. If so, it serializes the
 * whole response to JSON and gives it, with its source, to the listener supplied through
 * InstantPatchManager.fetchPatchInfo. handleLanvalioInfo guards and starts the fetch, and
 * dispatchLanvaLioInfo runs inside the callback passed to it.
 */
package app.lanvalio

import android.content.Context
import app.launcher.BooleanSwitch
import app.log4.Logger2
import app.util4.GsonProvider
import com.alibaba.alimei.lanucher.lanvalio.LanvaLioSource
import com.alibaba.alimei.lanucher.mtop.getupdate.GetUpdateResponse
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange

object LanvaLioUtils {
    @Transient
    private var `$ipChange`: IpChange? = null

    /**
     * The checks run in order, and the first one that fails logs and returns. The order is: switch
     * enabled, null response, null data, no lanvalio. Patch info is fetched only after all of them
     * pass.
     */
    @JvmStatic
    fun handleLanvalioInfo(context: Context?, getUpdateResponse: GetUpdateResponse?, source: LanvaLioSource) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1203539391")) {
            // As an object method, the dispatched array carries no receiver, only the three
            // parameters in declared order.
            ipChange!!.`ipc$dispatch`("-1203539391", arrayOf<Any?>(context, getUpdateResponse, source))
            return
        }
        // Returns early when the switch is on, which the log ties to the GP channel, so only a
        // switched-off build reaches the response checks.
        if (BooleanSwitch.isFeatureEnabled()) {
            Logger2.verbose(TAG, "[handleLanvalioInfo] fail is gp chnnel")
            return
        }
        if (getUpdateResponse == null) {
            Logger2.verbose(TAG, "[handleLanvalioInfo] fail response is null")
            return
        }
        if (getUpdateResponse.data == null) {
            Logger2.verbose(TAG, "[handleLanvalioInfo] fail response.data is null")
            return
        }
        if (!getUpdateResponse.data.hasLanvalio()) {
            Logger2.verbose(TAG, "[handleLanvalioInfo] no lanvalio, return")
            return
        }
        // The response is known to be non-null here. The lambda hands it, the source and whatever
        // listener fetchPatchInfo provides to dispatchLanvaLioInfo.
        InstantPatchManager.getInstance().fetchPatchInfo { configFetchListener -> dispatchLanvaLioInfo(source, getUpdateResponse, configFetchListener) }
    }

    private fun dispatchLanvaLioInfo(source: LanvaLioSource, getUpdateResponse: GetUpdateResponse?, configFetchListener: ConfigFetchListener?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-965904902")) {
            ipChange!!.`ipc$dispatch`("-965904902", arrayOf<Any?>(source, getUpdateResponse, configFetchListener))
            return
        }
        // Serializes the entire response, not just its data, with the shared Gson. A null listener
        // skips the serialization as well as the call.
        configFetchListener?.onConfigFetched(source, GsonProvider.getGson().toJson(getUpdateResponse))
    }

    private const val TAG = "LanvalioUtils"
}

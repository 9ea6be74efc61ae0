package stats

import app.context2.ArtifactRegistry
import app.control.StatsListener

/**
 * Statistics entry of the feedback module: the monitor is the registered Motu listener, clicks go
 * to the registered user track as control events. Either may be absent; calls are then dropped.
 */
object StatisticsProxy {

    private val NO_MONITOR = object : StatsListener {
        override fun trackEvent(page: String?, eventId: String?, args: Map<String, String>?, track: Map<String, String>?) {
        }

        override fun register(page: String?, eventId: String?, args: List<String>?, tips: List<String>?) {
        }
    }

    class UserTrack internal constructor() {
        fun trackClick(ctrlName: String, args: Map<String, String>?) {
            ArtifactRegistry.getUserTrack()?.sendControlEvent(ctrlName, args ?: emptyMap())
        }
    }

    private val userTrack = UserTrack()

    @JvmStatic
    fun getMonitor(): StatsListener = ArtifactRegistry.getMotu() ?: NO_MONITOR

    @JvmStatic
    fun getUserTrack(): UserTrack = userTrack
}

/*
 * Sets up logging and the LandaNor monitor. init stores the sink, hands ACLog a logger that
 * forwards each message to that sink, and builds a LandaNorConfig from the ArtifactRegistry mode
 * flags. It then starts LandaNor and its check loop, and finally calls ANRUtils.
 */
package beltelio

import android.content.Context

import landanor.LandaNor
import landanor.LandaNorConfig
import app.context2.ArtifactRegistry
import app.log2.LogSink
import com.alibaba.android.dingtalk.landanor.base.log.ACLog

import kotlin.jvm.JvmStatic

object LandaNorUtils {

    /**
     * Null until init runs, and null after init with a null sink; each forwarded message is then
     * dropped.
     */
    private var logSink: LogSink? = null

    @JvmStatic
    fun init(context: Context, logSink: LogSink?) {
        this.logSink = logSink
        // The logger reads the sink through getLogSink on every message rather than capturing the
        // parameter, so a later init with another sink redirects it; the log level is ignored and
        // the tag is fixed.
        ACLog.g(object : ACLog.Logger {
            override fun b(logLevel: ACLog.Logger.LogLevel, msg: String) {
                getLogSink()?.log("LandaNorUtils", msg)
            }

            override fun a(logLevel: ACLog.Logger.LogLevel, msg: String, throwable: Throwable) {
                getLogSink()?.log("LandaNorUtils", msg, throwable)
            }
        })

        // Lost-thread checks run every 4,000 ms, at most 300 tasks may be pending, and traces
        // expire after 4 days.
        val config = LandaNorConfig.ConfigBuilder.newBuilder()
                .setDebug(ArtifactRegistry.isModeFirst()) // debug模式下生效
                .setRc(ArtifactRegistry.isModeSecond()) // release candidate下生效
                .setEnableLostThreadDetect(true)
                .setLostThreadDetectInterval(4_000L)
                .setPendingTaskMaxCount(300)
                .setTraceExpireDay(4)// 设置tracer生成的trace过期时间
                .setEnableANRTracer(true)
                .build()

        // LandaNor is configured first, then its check loop starts, and only then is ANRUtils set
        // up.
        LandaNor.init(context, config)
        LandaNor.getInstance().scheduleCheck() // 开启检查
        ANRUtils.initANR(context)

    }

    fun getLogSink(): LogSink? = logSink


}

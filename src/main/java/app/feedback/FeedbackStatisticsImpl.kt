/*
 * Connects the feedback feature's statistics calls to StatisticsProxy: events and their
 * registration go to the monitor from getMonitor, and clicks go to the user tracker from
 * getUserTrack. Each method first lets the shared ipChange take the call through ipc$dispatch when
 * AndroidInstantRuntime.support allows it, and returns without reporting if it does.
 */
package app.feedback

import android.view.View
import com.alibaba.dingtalk.feedback.dependency.IFeedbackStatisticsDep
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import stats.StatisticsProxy

/**
 * 统计依赖实现
 */
class FeedbackStatisticsImpl : IFeedbackStatisticsDep {

    companion object {
        @Transient
        private var ipChange: IpChange? = null
    }

    /**
     * 提交事件
     */
    override fun commit(
        module: String,
        monitorPoint: String,
        dimensionValues: kotlin.collections.Map<String, String>,
        measureValues: kotlin.collections.Map<String, String>
    ) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "-115277150"
            )
        ) {
            ipChange!!.`ipc$dispatch`(
                "-115277150",
                arrayOf<Any>(this, module, monitorPoint, dimensionValues, measureValues)
            )
            return
        }
        // Forwards both maps unchanged, dimensions before measures, in the same order commit
        // receives them.
        StatisticsProxy.getMonitor().trackEvent(module, monitorPoint, dimensionValues, measureValues)
    }

    /**
     * 注册事件
     * @param dimensions 维度
     * @param measures 指标
     */
    override fun register(
        module: String,
        monitorPoint: String,
        dimensions: kotlin.collections.Map<String, String>,
        measures: kotlin.collections.Map<String, String>
    ) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "1138175158"
            )
        ) {
            ipChange!!.`ipc$dispatch`(
                "1138175158",
                arrayOf<Any>(this, module, monitorPoint, dimensions, measures)
            )
            return
        }
        // Only the key sets are passed, each converted to a list, with measures' keys before
        // dimensions' keys; for example dimensions {page: x} and measures {cost: 1} register
        // [cost] then [page].
        StatisticsProxy.getMonitor().register(module, monitorPoint, measures.keys.toList(), dimensions.keys.toList())
    }

    /**
     * 点击事件上报
     */
    override fun uploadClickProps(
        view: View?,
        ctrlName: String,
        args: kotlin.collections.Map<String, String>?,
        pageName: String?
    ) {
        val ipChange = ipChange
        if (AndroidInstantRuntime.support(
                ipChange,
                "1767971695"
            )
        ) {
            ipChange!!.`ipc$dispatch`(
                "1767971695",
                arrayOf<Any?>(this, view, ctrlName, args, pageName)
            )
            return
        }
        // Forwards ctrlName and the possibly null args to trackClick.
        StatisticsProxy.getUserTrack().trackClick(ctrlName, args)
    }

}

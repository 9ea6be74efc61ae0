/*
 * Runs one feedback survey session. open() tells the listener the session is Running. close(cause)
 * first reports the outcome through FeedbackDepRegistry.commitDep and then passes the cause to the
 * listener. Survey style, answers and trace id come from a lazily built data center. Cancelled and
 * Closed send a cancel event with its cancel_type. Submitted and DirectSubmitted send a submit
 * event with survey fields, and only Submitted adds the content string. Any other state sends
 * nothing.
 */
package com.alibaba.dingtalk.feedback

import com.alibaba.dingtalk.feedback.utils.buildCommonParams
import com.alibaba.dingtalk.feedback.utils.getContentStr

class FeedbackSession(
    private val mFeedbackId: String,
    private val mBizInfo: FeedbackBizInfo,
    private val mDataConfig: FeedbackData,
) : IFeedbackSession {

    /**
     * The data center is built on first access to dataConfig, result or dataCenter, and it
     * receives this session.
     */
    private val mFeedbackDataCenter: IFeedbackDataCenter by lazy {
        FeedbackDataCenter(this, mDataConfig)
    }

    private var mStateListener: IFeedbackSession.OnStateChangeListener? = null

    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    fun setOnStateChangeListener(mStateListener: IFeedbackSession.OnStateChangeListener?) {
        this.mStateListener = mStateListener
    }

    override fun open() {
        mStateListener?.onStateChange(state = IFeedbackSession.State.Running)
    }

    private fun submitHolmes(state: IFeedbackSession.State,) {
        val common = buildCommonParams(this)
        val surveyType = mFeedbackDataCenter.dataConfig.interactionObj.style
        val result = mFeedbackDataCenter.result
        var contentsStr: String? = null
        // Style 4 adds its survey fields before the state branch, so they also ride on cancel
        // events. Other styles send them only on submit. For example, style 4 with value 3 that
        // ends as Closed sends survey_type "4", survey_value "3" and cancel_type "1".
        when (surveyType) {
            // 样式 4 的调查字段提前添加
            4 -> {
                common.add("survey_type" to surveyType.toString())
                val value = result.interactionValue
                // A null interactionValue leaves out survey_value, but survey_type is still sent.
                if (value != null) {
                    common.add("survey_value" to (value).toString())
                }
            }
        }
        when (state) {
            IFeedbackSession.State.Cancelled -> {
                common.add("cancel_type" to CANCEL_BLANK.toString())
                FeedbackDepRegistry.commitDep.commit(
                    dataCenter.feedbackTraceId, "tele_feedback", "tele_feedback_cancel_event", mFeedbackId,
                    common)

            }
            IFeedbackSession.State.Closed -> {
                common.add("cancel_type" to CANCEL_CLOSE.toString())
                FeedbackDepRegistry.commitDep.commit(
                    dataCenter.feedbackTraceId, "tele_feedback", "tele_feedback_cancel_event", mFeedbackId,
                    common)
            }
            IFeedbackSession.State.DirectSubmitted,
            IFeedbackSession.State.Submitted -> {
                when (surveyType) {
                    // 样式 4 的调查字段已经提前添加了
                    // 这里就不添加了。
                    4 -> {}
                    else -> {
                        common.add("survey_type" to surveyType.toString())
                        val value = result.interactionValue
                        if (value != null) {
                            common.add("survey_value" to (value).toString())
                        }
                    }
                }
                // DirectSubmitted skips building the contents, so contentsStr stays null in the
                // trace below.
                if(IFeedbackSession.State.DirectSubmitted!=state){
                    contentsStr = getContentStr(mFeedbackDataCenter.dataConfig, result)
                    common.add("feedback_contents" to contentsStr)
                }

                FeedbackTrace.trace(TAG,
                    "submitHolmes() called with: " +
                            "moduleType = [${bizInfo.moduleType}], " +
                            "bizType = [${bizInfo.bizType}], " +
                            "sub_type = [${bizInfo.subType}], " +
                            "surveyType = [${mFeedbackDataCenter.dataConfig.interactionObj.style}], " +
                            "surveyValue = [${result.interactionValue}], " +
                            "contents = [$contentsStr]")

                FeedbackDepRegistry.commitDep.commit(
                    dataCenter.feedbackTraceId, "tele_feedback", "tele_feedback_submit_event", mFeedbackId,
                    common)

            }
            else -> {}
        }
    }

    override fun close(cause: IFeedbackSession.State,) {
        // The commit happens before the listener hears the cause, so listener reactions run after
        // the event is sent.
        submitHolmes(cause)
        mStateListener?.onStateChange(cause)
    }

    override val feedbackId: String
        get() = mFeedbackId

    override val bizInfo: FeedbackBizInfo
        get() = mBizInfo

    override val dataCenter: IFeedbackDataCenter
        get() = mFeedbackDataCenter

}

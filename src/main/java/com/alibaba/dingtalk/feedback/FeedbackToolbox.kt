/*
 * Gates and shows a satisfaction feedback dialog, one at a time. showFeedbackWithCheck runs local
 * checks first: the showing flag, the network, the id and the user uid. It then asks the RPC
 * dependency whether this feedback may be shown. On a permitted, parseable reply it replaces any
 * current dialog and session with a new FeedbackSession that reports back through onStateChange,
 * and then shows the container fragment on the top activity. The state shared across these calls
 * is mShowing, the current session, the dialog and a wrapped caller callback that clears mShowing
 * when it fires.
 */
package com.alibaba.dingtalk.feedback

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.dingtalk.feedback.dependency.IFeedbackRpcDep
import com.alibaba.dingtalk.feedback.utils.StatisticUtils
import com.alibaba.dingtalk.feedback.utils.ToastUtils

internal object FeedbackToolbox : IFeedbackToolbox, IFeedbackSession.OnStateChangeListener {
    private val TAG = "FeedbackToolbox"
    /**
     * response.show must equal this value exactly; null or any other number (for example 0) blocks
     * the dialog.
     */
    private val VALUE_PERMITTED_SHOW = 1
    //当前的反馈信息
    private var mFeedbackSession: FeedbackSession? = null

    //显示反馈的dialog
    private var mFeedbackDialog: DialogFragment? = null

    //反馈的回调
    private var mFeedbackCallback: FeedbackCallback? = null

    //当前的反馈窗口是否在显示，同时只能显示一个对话框
    private var mShowing: Boolean = false

    /**
     * Needs mFeedbackSession to be set first, which is why the RPC success path opens the session
     * before calling this. On failure the session is discarded and Limited is reported through the
     * wrapper, which also resets mShowing.
     */
    fun doShowFeedback(bizId: String) {
        val environmentDep = FeedbackDepRegistry.environmentDep
        val activity: Activity? = environmentDep.topActivity
        if (activity == null) {
            resetData()
            FeedbackTrace.trace(TAG, "Non activity to show dialog.")
            StatisticUtils.report("Non activity to show dialog.", bizId)
            mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Limited, "Non activity to show dialog.")
            return
        }
        FeedbackTrace.trace(TAG, "doShowFeedback: activity = [$activity]")
        activity.let {
            val baseDep = FeedbackDepRegistry.baseDep
            // The top activity must both be a FragmentActivity, because a support fragment manager
            // is needed, and pass the base dependency's safety check.
            if (activity is FragmentActivity && baseDep.isActivitySafeForDialog(activity)) {
                FeedbackTrace.trace(TAG, "Do showFeedback.")
                FeedbackDialogContainerFragmentSupportNps.getInstance(bizId)
                        .show(activity.supportFragmentManager, "feedback")
            } else {
                resetData()
                FeedbackTrace.trace(TAG, "Top activity is unsafe to show dialog.")
                StatisticUtils.report("Top activity is unsafe to show dialog.", bizId)
                mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Limited, "Top activity is unsafe to show dialog.")
            }
        }
    }

    /**
     * Closes the session with state Init and drops it; the dialog reference and mShowing are left
     * untouched.
     */
    fun resetData() {
        FeedbackTrace.trace(TAG, "resetData() called")
        mFeedbackSession?.close(IFeedbackSession.State.Init)
        mFeedbackSession = null
    }

    /**
     * 设置反馈框是否正在显示
     *
     * @param isShowing 正在显示 true  否则为false
     */
    fun setMShowing(isShowing: Boolean) {
        mShowing = isShowing
        FeedbackTrace.trace(TAG, "Showing = [$mShowing]")
    }

    /**
     * 想要继续新建反馈内容需要把现有的Dialog先关闭掉
     */
    override fun dismissCurrentFeedback() {
        FeedbackTrace.trace(TAG, "dismissCurrentFeedback called")

        mFeedbackDialog?.let { dialog ->
            dialog.takeIf { it.isAdded }?.run {
                FeedbackTrace.trace(TAG, "dismissCurrentFeedback")
                dismissAllowingStateLoss()
            }
        }

        mFeedbackDialog = null

        resetData()
    }

    /**
     * 开启的时候需要传入反馈对应的id
     *
     * @param feedBackId 反馈对应的id
     * @param bizId 需要反馈的业务
     * @param extension 需要扩展的字段信息
     * @param callback  反馈结果的回调
     */
    override fun showFeedbackWithCheck(feedBackId: String, bizId: String?, extension: String?, callback: FeedbackCallback?) {
        StatisticUtils.report("show", feedBackId)
        FeedbackTrace.trace(TAG, "ShowFeedbackWithCheck: feedBackId = [$feedBackId], bizId = [$bizId].")
        // The caller's callback is invoked directly here, since mFeedbackCallback still belongs to
        // the dialog already in progress.
        if (mShowing) {
            FeedbackTrace.trace(TAG, "Only one feedback dialog can exist at same time.")
            StatisticUtils.report("Only one feedback dialog can exist at same time.", feedBackId)
            callback?.onCompletion(FeedbackCallback.Code.Limited, "Only one feedback dialog can exist at same time.")
            return
        }
        // Every later outcome goes through this wrapper: it clears mShowing, forwards to the
        // caller and then nulls itself, so a second completion reaches no one.
        mFeedbackCallback = object : FeedbackCallback {
            override fun onCompletion(code: FeedbackCallback.Code?, message: String?) {
                setMShowing(false)
                callback?.onCompletion(code, message)
                mFeedbackCallback = null
            }
        }

        val networkDep = FeedbackDepRegistry.networkDep
        // A missing network dependency is treated the same as being disconnected.
        if (networkDep == null || !networkDep.isNetworkConnected) {
            FeedbackTrace.trace(TAG, "Network not connected.")
            StatisticUtils.report("Network not connected.", feedBackId)
            mFeedbackCallback?.onCompletion(FeedbackCallback.Code.NetworkError, "Network not connected.")
            return
        }

        if (feedBackId.isEmpty()) {
            FeedbackTrace.trace(TAG, "Feedback id is empty.")
            StatisticUtils.report("Feedback id is empty.", feedBackId)
            mFeedbackCallback?.onCompletion(FeedbackCallback.Code.InvalidParams, "Feedback id is empty.")
            return
        }

        val baseDep = FeedbackDepRegistry.baseDep
        val uid = baseDep.currentUserUid
        // A uid of zero or below is rejected before any request is built.
        if (uid <= 0) {
            FeedbackTrace.trace(TAG, "Current user's uid is illegal.")
            StatisticUtils.report("Current user's uid is illegal.", feedBackId)
            mFeedbackCallback?.onCompletion(FeedbackCallback.Code.InvalidParams, "Current user's uid is illegal.")
            return
        }

        // Set only after all local checks pass; from here until some completion fires, further
        // calls are refused at the mShowing check.
        setMShowing(true)

        val request = SatisfactionDataRequest(uid.toString(), feedBackId)
        val rpcDep = FeedbackDepRegistry.rpcDep
        rpcDep.querySatisfactionConfig(request, object : IFeedbackRpcDep.RpcCallback<SatisfactionDataResponse> {
            override fun onException(code: String?, message: String?, error: Throwable?) {
                resetData()
                // Only code "408" maps to NetworkError; any other code is reported as Limited,
                // passing the server message through.
                if ("408" == code) {
                    FeedbackTrace.trace(TAG, "Net work error.")
                    StatisticUtils.report("Net work error.", feedBackId)
                    mFeedbackCallback?.onCompletion(FeedbackCallback.Code.NetworkError, "Net work error.")
                } else {
                    FeedbackTrace.trace(TAG, "$code,$message")
                    StatisticUtils.report("Rpc onException with " + code, feedBackId)
                    mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Limited, message)
                }
            }

            override fun onLoadSuccess(response: SatisfactionDataResponse?) {
                response ?: run {
                    FeedbackTrace.trace(TAG, "Net work error with null response.")
                    StatisticUtils.report("Net work error with null response.", feedBackId)
                    mFeedbackCallback?.onCompletion(FeedbackCallback.Code.NetworkError, "Net work error with null response.")
                    return
                }

                val allowedShow = response.show
                if (allowedShow == null || allowedShow != VALUE_PERMITTED_SHOW) {
                    FeedbackTrace.trace(TAG, "This show request is forbidden.")
                    StatisticUtils.report("This show request is forbidden.", feedBackId)
                    mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Limited, "This show request is forbidden.")
                    return
                }

                // Combines the server's biz info with the caller's bizId and extension; a null
                // from either resolve aborts with Limited.
                val bizInfo = FeedbackBizInfo.resolve(response.bizInfo, bizId, extension)
                val feedbackData = FeedbackData.resolve(response.data)
                if (bizInfo == null || feedbackData == null) {
                    FeedbackTrace.trace(TAG, "Illegal data from server, not able to show feedback dialog.")
                    StatisticUtils.report("Illegal data from server, not able to show feedback dialog.", feedBackId)
                    mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Limited, "Illegal data from server, not able to show feedback dialog.")
                    return
                }

                // Dismisses any earlier dialog and closes the old session before the new session
                // replaces the field.
                dismissCurrentFeedback()

                FeedbackSession(feedBackId, bizInfo, feedbackData).also {
                    // Registering the listener before open() means any state change raised by
                    // open() is delivered to onStateChange.
                    it.setOnStateChangeListener(this@FeedbackToolbox)
                    it.open()
                    mFeedbackSession = it
                }

                doShowFeedback(feedBackId)
            }
        })
    }


    /**
     * Maps session states to callback codes: Submitted, DirectSubmitted and Jumped give Done,
     * while Closed and Cancelled give Cancel. Every other state is ignored.
     */
    override fun onStateChange(newState: IFeedbackSession.State) {
        when (newState) {
            IFeedbackSession.State.Submitted, IFeedbackSession.State.DirectSubmitted -> {
                FeedbackTrace.trace(TAG, "Feedback complete.")
                mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Done, "Feedback complete.")

                mFeedbackSession?.let { session ->
                    val endTips = session.dataCenter.dataConfig.submitTips
                    dismissCurrentFeedback()

                    val environmentDep = FeedbackDepRegistry.environmentDep
                    val baseDep = FeedbackDepRegistry.baseDep
                    val activity: Activity? = environmentDep.topActivity
                    // Shows the end tips as a dialog when the top activity can host one; otherwise
                    // it falls back to a toast.
                    if (activity is FragmentActivity && baseDep.isActivitySafeForDialog(activity)) {
                        FeedbackEndDialogContainerFragment.getInstance(endTips)
                                .show(activity.supportFragmentManager, "feedback_end")
                    } else {
                        ToastUtils.showToast(endTips, 1)
                    }
                }
            }
            IFeedbackSession.State.Closed -> {
                FeedbackTrace.trace(TAG, "User closed.")
                mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Cancel, "User closed.")
                dismissCurrentFeedback()
            }
            IFeedbackSession.State.Cancelled -> {
                FeedbackTrace.trace(TAG, "User cancelled.")
                mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Cancel, "User cancelled.")
                dismissCurrentFeedback()
            }
            IFeedbackSession.State.Jumped -> {
                FeedbackTrace.trace(TAG, "Jumped to webView.")
                // Reports the current session's id, which is null if no session is held.
                StatisticUtils.report("Jumped to webView.", mFeedbackSession?.feedbackId)
                mFeedbackCallback?.onCompletion(FeedbackCallback.Code.Done, "Jumped to webView.")
                dismissCurrentFeedback()
            }
            else -> {
            }
        }
    }

    /**
     * Returns the session only when its feedbackId equals the argument; otherwise it returns null.
     */
    override fun getFeedbackSession(feedBackId: String): FeedbackSession? {
        mFeedbackSession?.let { session ->
            if (feedBackId == session.feedbackId) {
                return session
            }
        }
        return null
    }

    /**
     * Stores the dialog so that dismissCurrentFeedback can later close it.
     */
    internal fun setShowingFeedbackDialog(dialog: DialogFragment?) {
        mFeedbackDialog = dialog
    }
}

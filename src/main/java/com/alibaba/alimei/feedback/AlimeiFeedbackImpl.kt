/*
 * Implements the feedback entry point: init registers the feedback dependencies after base setup,
 * and showFeedbackDialog launches the feedback screen with a two-second guard against repeated
 * opens, reporting completion through a wrapped callback.
 */
package com.alibaba.alimei.feedback

import android.app.Application
import app.feedback.FeedbackDepInitializer
import app.feedback.FeedbackLauncher
import app.util4.Callback2
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface
import com.alibaba.dingtalk.feedback.FeedbackCallback

class AlimeiFeedbackImpl : AlimeiFeedbackInterface() {
    
    private var mLastShowTime: Long = 0
    
    override fun init(application: Application?) {
        super.init(application)
        FeedbackDepInitializer.register()
    }
    
    override fun showFeedbackDialog(callback: Callback2<Boolean?>?) {
        // For example, a last show at 10000 ms and a call at 11500 ms differ by 1500, so the call
        // returns without launching or invoking the callback.
        if (System.currentTimeMillis() - mLastShowTime < 2000) {
            return
        }
        
        mLastShowTime = System.currentTimeMillis()
        FeedbackLauncher.show("YOUR_FEEDBACK_APP_ID", "alimail", null, FeedbackCompletionCallback(callback))
    }
    
    private class FeedbackCompletionCallback(private val mCallback2: Callback2<Boolean?>?) : FeedbackCallback {
        
        /**
         * Reports true whatever code or message arrives.
         */
        override fun onCompletion(code: FeedbackCallback.Code?, message: String?) {
            if (mCallback2 != null) {
                mCallback2.onSuccess(true)
            }
        }
    }

    companion object
}

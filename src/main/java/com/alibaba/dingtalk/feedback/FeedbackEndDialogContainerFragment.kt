/*
 * Shows the confirmation sheet after a submit and closes it on its own two seconds after it
 * starts. getInstance stores the tip text under the content fragment's title key, and
 * contentFragment passes those arguments on. The dismiss task is posted in onStart and removed in
 * onStop, so a sheet that is stopped and started again waits the full delay again.
 */
package com.alibaba.dingtalk.feedback

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.dingtalk.feedback.widget.dialog.AbstractBottomSheetDialogContainerFragment
import kotlin.jvm.JvmStatic

class FeedbackEndDialogContainerFragment : AbstractBottomSheetDialogContainerFragment() {
    private val autoDismissRunnable = object : Runnable {
        override fun run() {
            // The isAdded check keeps a late-running task from dismissing a fragment that has
            // already left its manager.
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }
    override val contentFragment: Fragment
        get() = FeedbackEndDialogContentFragment().apply { arguments = this@FeedbackEndDialogContainerFragment.arguments }

    override fun onStart() {
        super.onStart()
        FeedbackDepRegistry.baseDep.mainLooperHandler.postDelayed(autoDismissRunnable, AUTO_DISMISS_DELAY_MS)
    }

    override fun onStop() {
        FeedbackDepRegistry.baseDep.mainLooperHandler.removeCallbacks(autoDismissRunnable)
        super.onStop()
    }

    companion object {
        private const val AUTO_DISMISS_DELAY_MS: Long = 2000

        @JvmStatic
        fun getInstance(submitTips: String): FeedbackEndDialogContainerFragment {
            val f = FeedbackEndDialogContainerFragment()
            val bundle = Bundle()
            bundle.putString(FeedbackEndDialogContentFragment.KEY_TITLE, submitTips)
            f.arguments = bundle
            return f
        }
    }
}

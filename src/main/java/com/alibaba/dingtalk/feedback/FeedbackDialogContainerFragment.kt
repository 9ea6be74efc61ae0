/*
 * Shows a bottom-sheet dialog for one feedback session, found by the id that getInstance stores in
 * the arguments under "feedback_id". onActivityCreated looks the session up before it calls the
 * superclass. contentFragment returns null while no session is set; otherwise it passes the same
 * arguments on to a FeedbackDialogFragment. A missing session makes the dialog dismiss itself, and
 * cancelling closes the session as Cancelled.
 */
package com.alibaba.dingtalk.feedback

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.dingtalk.feedback.widget.dialog.AbstractNoFlingBottomSheetDialogContainerFragment
import kotlin.jvm.JvmStatic

open class FeedbackDialogContainerFragment : AbstractNoFlingBottomSheetDialogContainerFragment() {
    var mSession: FeedbackSession? = null

    override val contentFragment: Fragment?
        get() = if (mSession != null) {
            FeedbackDialogFragment().apply {
                arguments = this@FeedbackDialogContainerFragment.arguments
            }
        } else null

    override val bottomPaddingPx: Int
        get() = FeedbackDepRegistry.baseDep.dp2px(16f)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // A missing argument or id falls back to the empty string, so FeedbackToolbox never
        // receives null.
        mSession = FeedbackToolbox.getFeedbackSession(arguments?.getString("feedback_id", "") ?: "")
        super.onActivityCreated(savedInstanceState)
        // The state-loss variant avoids the exception a plain dismiss throws once state has been
        // saved.
        if (mSession == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only cancellation closes the session here, and the call does nothing when no session was
        // found.
        mSession?.close(IFeedbackSession.State.Cancelled)
    }

    companion object {
        @JvmStatic
        fun getInstance(feedBackId: String): FeedbackDialogContainerFragment {
            val f = FeedbackDialogContainerFragment()
            val bundle = Bundle()
            bundle.putString("feedback_id", feedBackId)
            f.arguments = bundle
            return f
        }
    }
}

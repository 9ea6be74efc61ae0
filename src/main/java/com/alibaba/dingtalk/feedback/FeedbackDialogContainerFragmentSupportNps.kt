/*
 * Extends the feedback dialog with a normal-style theme and hides the keyboard once its view
 * exists. While attached, it registers itself in FeedbackToolbox as the feedback dialog being
 * shown, and it clears that entry on detach.
 */
package com.alibaba.dingtalk.feedback

import android.content.Context
import android.os.Bundle
import app.resources.ResourceIds
import kotlin.jvm.JvmStatic

class FeedbackDialogContainerFragmentSupportNps : FeedbackDialogContainerFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.apply {
            // Skipped when no keyboard dependency is registered or when the view is still null.
            FeedbackDepRegistry.keyboardDep?.hideKeyboard(activity, this)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        FeedbackToolbox.setShowingFeedbackDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle is called in onCreate, so it runs before the dialog is built.
        setStyle(STYLE_NORMAL, ResourceIds.resId)
    }

    override fun onDetach() {
        super.onDetach()
        FeedbackToolbox.setShowingFeedbackDialog(null)
    }

    companion object {
        @JvmStatic
        fun getInstance(feedBackId: String): FeedbackDialogContainerFragmentSupportNps {
            val f = FeedbackDialogContainerFragmentSupportNps()
            val bundle = Bundle()
            bundle.putString("feedback_id", feedBackId)
            f.arguments = bundle
            return f
        }
    }
}

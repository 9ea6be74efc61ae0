/*
 * Builds the body of the confirmation sheet: a title from the title argument, a fixed message, a
 * confirm button, a close icon and a success badge. Colours, texts and glyphs all come from
 * resourceDep. Each icon is a TextView made by viewDep.createIconFontTextView and added to a
 * FrameLayout from the layout. The confirm button and the close icon both dismiss the parent
 * DialogFragment, so this fragment must be hosted as a child of one.
 */
package com.alibaba.dingtalk.feedback

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import resources.LayoutIds
import resources.ViewIds

class FeedbackEndDialogContentFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.feedbackEndDialogContent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is looked up as a plain View and then cast, so a layout whose view with this id
        // is not a TextView throws ClassCastException.
        val endTitle = view.findViewById<View>(ViewIds.endTitle) as TextView
        endTitle.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
        // A missing title argument shows an empty title.
        val title = arguments?.getString(KEY_TITLE)?: ""
        endTitle.text = title

        val endText = view.findViewById<View>(ViewIds.endText) as TextView
        endText.text = FeedbackDepRegistry.resourceDep.endText
        endText.setTextColor(FeedbackDepRegistry.resourceDep.level2BaseColor)

        val confirmButton = view.findViewById<View>(ViewIds.confirmButton) as FrameLayout
        // The confirm button has no label, only the filled-circle glyph at 24dp in the stamp
        // colour.
        val confirmText = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context)
        confirmText.gravity = Gravity.CENTER
        confirmText.text = FeedbackDepRegistry.resourceDep.roundFillText
        confirmText.setTextColor(FeedbackDepRegistry.resourceDep.stampColor)
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        confirmButton.addView(confirmText)
        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The cast throws if there is no parent fragment or if the parent is not a
                // DialogFragment.
                val parentFragment = getParentFragment() as DialogFragment
                // Dismissing only while the parent is added avoids acting on a sheet already
                // removed from its manager.
                if (parentFragment.isAdded()) {
                    parentFragment.dismissAllowingStateLoss()
                }
            }
        })

        val closeIconContainer = view.findViewById<View>(ViewIds.closeIconContainer) as FrameLayout
        // i-icon-close
        val closeIconText = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context)
        closeIconText.gravity = Gravity.CENTER
        closeIconText.text = FeedbackDepRegistry.resourceDep.closeText
        closeIconText.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
        closeIconText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        closeIconContainer.addView(closeIconText)
        // Same dismiss path as the confirm button.
        closeIconContainer.setOnClickListener {
            val parentFragment = getParentFragment() as DialogFragment
            if (parentFragment.isAdded()) {
                parentFragment.dismissAllowingStateLoss()
            }
        }

        // The badge reuses the confirm button's filled-circle glyph, here green at 48dp instead of
        // the stamp colour at 24dp.
        val successIconContainer = view.findViewById<View>(ViewIds.successIconContainer) as FrameLayout
        // round fill
        val succIconTex = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context)
        succIconTex.gravity = Gravity.CENTER
        succIconTex.text = FeedbackDepRegistry.resourceDep.roundFillText
        succIconTex.setTextColor(FeedbackDepRegistry.resourceDep.green1Color)
        succIconTex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f)
        successIconContainer.addView(succIconTex)

        // The check glyph is white at 20dp, smaller than the 48dp circle.
        val checkIconContainer = view.findViewById<View>(ViewIds.checkIconContainer) as FrameLayout
        // i-icon-right
        val checkIconTex = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context)
        checkIconTex.gravity = Gravity.CENTER
        checkIconTex.text = FeedbackDepRegistry.resourceDep.rightFillText
        checkIconTex.setTextColor(FeedbackDepRegistry.resourceDep.white1Color)
        checkIconTex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        checkIconContainer.addView(checkIconTex)
    }

    companion object {
        /**
         * FeedbackEndDialogContainerFragment.getInstance writes the tip text under this same key.
         */
        const val KEY_TITLE = "title"
    }
}

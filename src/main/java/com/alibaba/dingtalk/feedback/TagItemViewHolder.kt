/*
 * Shows one TagItem as a bordered tag whose outer margins depend on its place in a wrapped grid of
 * tags, and toggles its selection on click. refreshStyle is shared with TagGroupItemViewHolder, so
 * both kinds of tag look the same for the same selected flag, and each call builds a fresh
 * background drawable.
 */
package com.alibaba.dingtalk.feedback

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import res.R

internal class TagItemViewHolder(itemView: View) :
    AbstractFeedbackContentItemViewHolder<TagItem>(itemView) {

    private val mTextView = itemView.findViewById<TextView>(R.id.feedback_tv_reason_tag)!!.apply {
        setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
    }

    override fun bind(itemData: TagItem) {
        super.bind(itemData)

        mTextView.text = itemData.tag.text
        // Reuses the view's existing params when they are present; a non-null params object that
        // is not MarginLayoutParams makes this cast throw.
        val layoutParams: ViewGroup.MarginLayoutParams =
            mTextView.layoutParams as ViewGroup.MarginLayoutParams? ?: ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // For example, a tag that starts the second line gets left 0, right DP_6 and top DP_12, so
        // gaps appear only between neighbouring tags.
        if (!itemData.isLineFirst) {
            layoutParams.leftMargin = DP_6
        } else {
            layoutParams.leftMargin = 0
        }
        if (!itemData.isLineLast) {
            layoutParams.rightMargin = DP_6
        } else {
            layoutParams.rightMargin = 0
        }
        if (!itemData.isFirstLine) {
            layoutParams.topMargin = DP_12
        } else {
            layoutParams.topMargin = 0
        }
        mTextView.layoutParams = layoutParams
        refreshStyle(mTextView, itemData.tag)
        mTextView.setOnClickListener {
            // Flips the flag on the tag object itself, then restyles this view to match.
            itemData.tag.selected = !itemData.tag.selected
            refreshStyle(mTextView, itemData.tag)
        }
    }

    companion object {
        /**
         * These values are read once, when the class is first initialized, so baseDep must be
         * registered before this class is first used.
         */
        private val DP_1 = FeedbackDepRegistry.baseDep.dp2px(1f)
        private val DP_4 = FeedbackDepRegistry.baseDep.dp2px(4f)

        fun refreshStyle(tagTextView: TextView, tag: FeedbackData.SelectableText) {
            if (tag.selected) {
                tagTextView.background = GradientDrawable().apply {
                    setStroke(DP_1, FeedbackDepRegistry.resourceDep.blue1Color)
                    setColor(FeedbackDepRegistry.resourceDep.blue3Color)
                    cornerRadius = DP_4.toFloat()
                }
                tagTextView.setTextColor(FeedbackDepRegistry.resourceDep.themePrimaryColor)
                tagTextView.typeface = Typeface.DEFAULT_BOLD
            } else {
                tagTextView.background = GradientDrawable().apply {
                    setStroke(DP_1, FeedbackDepRegistry.resourceDep.lineHardColor)
                    cornerRadius = DP_4.toFloat()
                }
                tagTextView.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
                tagTextView.typeface = Typeface.DEFAULT
            }
        }
    }
}

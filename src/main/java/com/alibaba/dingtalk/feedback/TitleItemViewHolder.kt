/*
 * Shows a TitleItem in one of two text views from the same layout: the full-width one when
 * isNpsStyle is set, and the centred one otherwise.
 */
package com.alibaba.dingtalk.feedback

import android.view.View
import android.widget.TextView

import res.R

/**
 * 一级标题
 */
internal class TitleItemViewHolder(itemView: View) :
    AbstractFeedbackContentItemViewHolder<TitleItem>(itemView) {

    private val mFullTextView = itemView.findViewById<TextView>(R.id.feedback_tv_title_full_width)!!.apply {
        setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
    }
    private val mCenterTextView = itemView.findViewById<TextView>(R.id.feedback_tv_title_center)!!.apply {
        setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
    }

    override fun bind(itemData: TitleItem) {
        super.bind(itemData)
        val shownTextView: TextView = if (itemData.isNpsStyle) mFullTextView else mCenterTextView
        val hiddenTextView: TextView = if (itemData.isNpsStyle) mCenterTextView else mFullTextView
        shownTextView.text = itemData.titleString
        // Both visibilities are set on every bind because a recycled holder may have shown the
        // other view last time.
        shownTextView.visibility = View.VISIBLE
        hiddenTextView.visibility = View.GONE
    }
}

/*
 * Shows a section title row with an icon-font arrow that follows the title's selected flag. The
 * arrow view is built in code and added to its container once per holder. Each bind sets the
 * title, syncs the arrow and installs a click handler that passes the section to the session's
 * data center before syncing the arrow again.
 */
package com.alibaba.dingtalk.feedback

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.resources.R

class ExpandableSectionTitleItemViewHolder
(
    private val mSession: IFeedbackSession,
    itemView: View
) : AbstractFeedbackContentItemViewHolder<ExpandableSectionTitleItem>(itemView) {
    private val mTextView: TextView
    private val mArrowView: TextView

    init {
        mTextView = itemView.findViewById<TextView>(R.id.sectionTitle)!!
        mTextView.setBackgroundColor(FeedbackDepRegistry.resourceDep.bgz1Color)
        mTextView.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
        val arrowContainer = itemView.findViewById<FrameLayout>(R.id.arrowContainer)!!
        mArrowView = FeedbackDepRegistry.viewDep.createIconFontTextView(arrowContainer.context)
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the arrow takes its own width and the
        // container's full height.
        mArrowView.setLayoutParams(FrameLayout.LayoutParams(-2, -1))
        mArrowView.setGravity(Gravity.CENTER)
        mArrowView.setText(FeedbackDepRegistry.resourceDep.iconDownArrowText)
        mArrowView.setTextColor(FeedbackDepRegistry.resourceDep.level2BaseColor)
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        arrowContainer.addView(mArrowView)
    }

    private fun refresh() {
        // Selected shows the up arrow and unselected the down arrow. The flag is read from the
        // item each time and not kept in the holder.
        if (mItemData.sectionTitle.selected) {
            mArrowView.setText(FeedbackDepRegistry.resourceDep.iconUpArrowText)
        } else {
            mArrowView.setText(FeedbackDepRegistry.resourceDep.iconDownArrowText)
        }
    }

    override fun bind(itemData: ExpandableSectionTitleItem) {
        super.bind(itemData)
        mTextView.setText(itemData.sectionTitle.text)
        refresh()
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // refresh runs after selectSection, so the arrow shows whatever selected state the
                // data center leaves.
                mSession.dataCenter.selectSection(itemData.sectionTitle)
                refresh()
            }
        })
    }
}

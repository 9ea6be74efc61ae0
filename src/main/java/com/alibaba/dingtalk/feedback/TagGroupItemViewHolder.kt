/*
 * Renders a TagGroupItem as a single CachedTagLayout, which is the holder's root view. The layout
 * uses one factory to inflate feedback_tag_in_group views and one binder to fill the view at each
 * index with the tag at the same index in itemData.tags. Clicks send selection through the
 * session's data center rather than changing the tag directly.
 */
package com.alibaba.dingtalk.feedback

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.alibaba.dingtalk.feedback.widget.CachedTagLayout

import res.R

internal class TagGroupItemViewHolder(@JvmField val session: IFeedbackSession, itemView: View) :
    AbstractFeedbackContentItemViewHolder<TagGroupItem>(itemView) {

    private val mTagGroup = itemView as CachedTagLayout

    override fun bind(itemData: TagGroupItem) {
        super.bind(itemData)

        mTagGroup.setTags(
            itemData.tags,
            object : CachedTagLayout.IViewFactory {
                override fun createView(): View {
                    return LayoutInflater.from(mTagGroup.context)
                        .inflate(R.layout.feedback_tag_in_group, mTagGroup, false)
                }
            },
            object : CachedTagLayout.IViewBinder {
                override fun bindView(index: Int, view: View) {
                    val tag = itemData.tags[index]
                    val tagView = view as TextView

                    tagView.text = tag.text
                    TagItemViewHolder.refreshStyle(tagView, tag)
                    // After selectTag returns, only the clicked view is restyled, using the tag's
                    // selected flag as selectTag left it.
                    tagView.setOnClickListener {
                        session.dataCenter.selectTag(tag, itemData.tags, itemData.supportMultiSelect)
                            .also { TagItemViewHolder.refreshStyle(tagView, tag) }
                    }
                }
            }
        )
    }
}

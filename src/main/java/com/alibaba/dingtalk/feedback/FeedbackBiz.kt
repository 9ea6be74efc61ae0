/*
 * Sets two feedback UI rules from the session's data center: whether the text input shows and
 * whether the reduce pop is enabled. Both tag checks pick a per-level list by the result's
 * interactionLevelIndex.
 */
package com.alibaba.dingtalk.feedback

class FeedbackBiz(private val mSession: IFeedbackSession): IFeedbackBiz {

    private fun hasSelectedBodyTag(data: FeedbackData, result: FeedbackResult): Boolean {
        val interactionLevelIndex = result.interactionLevelIndex?.toInt()
        val bodies = interactionLevelIndex?.let {
            data.contents?.getOrNull(it)
        }
        // False when the index is null or out of range, or when that level's list is empty. True
        // once any body there has a selected tag.
        return bodies?.isNotEmpty() == true && bodies.any {
            it?.tags?.toList()?.isNotEmpty() == true && it.tags.any {it.selected}
        }
    }

    private fun hasSubTags(data: FeedbackData, result: FeedbackResult): Boolean {
        val interactionLevelIndex = result.interactionLevelIndex?.toInt()
        val subTags = interactionLevelIndex?.let {
            data.extraContents?.getOrNull(it)
        }
        return subTags?.isNotEmpty() == true && subTags.any { it?.tags?.toList()?.isNotEmpty() == true }
    }

    override fun shouldShowInputEditText(): Boolean {
        val dataCenter = mSession.dataCenter
        val data = dataCenter.dataConfig
        val result = dataCenter.result
        // The input is hidden only when style is 4, the level has sub-tags and no body tag is
        // selected. For example, style 4 with sub-tags and a selected tag still shows it.
        return !(4 == data.interactionObj.style && hasSubTags(data, result) && !hasSelectedBodyTag(data, result))
    }

    override fun isReducePopEnabled(): Boolean {
        val result = mSession.dataCenter.result
        return result.interactionValue != null
    }

}

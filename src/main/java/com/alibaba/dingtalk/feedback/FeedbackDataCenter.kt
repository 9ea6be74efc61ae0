/*
 * Holds the feedback form's state for one session: the given FeedbackData config, the user's
 * answers in a lazily built FeedbackResult, and the selection flags kept on the config's
 * SelectableText objects. selectLevel, selectSection and selectTag change that state in place.
 * Each then tells the registered listeners with the view type number of the row kind that changed.
 * checkResultIfValid reads the same state and calls the listener's onReject or onPass exactly
 * once: it stops at the first failed check, and onPass comes only after every check.
 */
package com.alibaba.dingtalk.feedback

import com.alibaba.dingtalk.feedback.utils.generateTraceId

class FeedbackDataCenter(
        private val mSession: FeedbackSession,
        private val mFeedbackDataConfig: FeedbackData
) : IFeedbackDataCenter {

    override val dataConfig: FeedbackData get() = mFeedbackDataConfig
    /**
     * Built on first use and then kept for the life of this object, as are the trace id and the
     * result below.
     */
    override val biz: FeedbackBiz by lazy {
        FeedbackBiz(mSession)
    }
    override val feedbackTraceId: String by lazy {
        generateTraceId("tele_feedback")
    }
    override val result: FeedbackResult by lazy {
        FeedbackResult().apply {
            // With interaction style 5 the level starts at index 0. So the required-level check in
            // checkResultIfValid passes even before the user picks a level.
            if (5 == mFeedbackDataConfig.interactionObj.style) {
                interactionLevelIndex = 0
            }
        }
    }

    private val mOnItemSelectedListenerList: ArrayList<IFeedbackDataCenter.OnItemSelectedListener> by lazy { ArrayList() }

    override fun registerOnItemSelectedListener(listener: IFeedbackDataCenter.OnItemSelectedListener) {
        // A listener registered twice is kept only once, so each listener gets one callback per
        // change.
        if (!mOnItemSelectedListenerList.contains(listener)) {
            mOnItemSelectedListenerList.add(listener)
        }
    }

    override fun unregisterOnItemSelectedListener(listener: IFeedbackDataCenter.OnItemSelectedListener) {
        mOnItemSelectedListenerList.remove(listener)
    }

    /**
     * Stores the level and value, then notifies with 5, the adapter's view type for the level
     * selector. Likewise 7 and 9 below match the expandable section title and tag view types.
     */
    override fun selectLevel(levelIndex: Int, value: Int) {
        result.apply {
            interactionLevelIndex = levelIndex
            interactionValue = value
        }
        mOnItemSelectedListenerList.forEach {
            it.onItemSelected(5)
        }
    }

    override fun selectSection(section: FeedbackData.SelectableText) {
        section.selected = section.selected.not()
        // After the toggle, every other selected section title across all levels and bodies is
        // cleared. This keeps at most one section selected anywhere in the form.
        mFeedbackDataConfig.contents?.takeIf { it.isNotEmpty() }?.forEach { bodyList ->
            bodyList?.forEach { body ->
                body?.apply {
                    sectionTitle.takeIf { it != section && it.selected }?.selected = false
                }
            }
        }
        mOnItemSelectedListenerList.forEach {
            it.onItemSelected(7)
        }
    }

    override fun selectTag(
        tag: FeedbackData.SelectableText,
        sameGroupTags: List<FeedbackData.SelectableText>,
        multiple: Boolean
    ) {
        val rawSelect = tag.selected
        val realSelect = rawSelect.not()
        // In single-choice mode, turning a tag on clears the whole group first. The tag is set
        // only afterwards, so it stays on even when sameGroupTags contains it. Turning a tag off
        // never touches the other tags.
        if (multiple.not() && realSelect) {
            sameGroupTags.forEach {
                it.selected = false
            }
        }
        tag.selected = realSelect
        mOnItemSelectedListenerList.forEach {
            it.onItemSelected(9)
        }
    }

    override fun checkResultIfValid(listener: IFeedbackDataCenter.CheckResultListener) {

        val levelIndex = result.interactionLevelIndex

        // A required interaction with no level picked fails with the shared empty-input hint
        // before any per-body checks run.
        if (mFeedbackDataConfig.interactionObj.required && levelIndex == null) {
            listener.onReject(
                    "Required level empty.",
                    FeedbackDepRegistry.resourceDep.inputEmptyHintText
            )
            return
        }

        levelIndex?.also { checkedLevelIndex ->
            val bodies: List<FeedbackData.Body?>? = mFeedbackDataConfig.contents?.getOrNull(checkedLevelIndex)
            val selectedTagIndexList = mutableListOf<Int>()
            bodies?.forEach { body ->
                body?.apply {
                    // Type 1 is free input. An empty input fails only if required, and any
                    // non-empty input longer than maxInputLength fails.
                    if (type == 1) {
                        val inputText = inoutText
                        if (inputText.isNullOrEmpty()) {
                            if (required) {
                                listener.onReject("Required input empty.", emptyTips)
                                return
                            }
                        } else if (inputText.length > maxInputLength) {
                            listener.onReject("Required input over length limit.", illegalTips)
                            return
                        }
                    } else if (type == 0) {
                        if (tags != null) {
                            tags?.forEachIndexed { index, tag ->
                                if (tag?.selected == true) {
                                    selectedTagIndexList.add(index)
                                    // The label names the enclosing bodies.forEach, not
                                    // forEachIndexed. So only the first selected tag's index is
                                    // recorded, and the loop moves on to the next body.
                                    return@forEach
                                }
                            }
                            // Reached only when no tag in this body is selected, because a
                            // selected tag jumps to the next body. A body whose tags are null is
                            // never checked.
                            if (required) {
                                listener.onReject("Required tag empty.", emptyTips)
                                return
                            }
                        }
                    }
                }
            }
            val extraContents: List<FeedbackData.NpsContent?>? = mFeedbackDataConfig.extraContents?.getOrNull(checkedLevelIndex)
            if (extraContents.isNullOrEmpty().not()) {
                if (mFeedbackDataConfig.interactionObj.expandCascade) {
                    // In cascade mode each recorded tag index picks the extra content at that
                    // position. For example, a selected tag at index 2 gathers the tags of
                    // extraContents[2].
                    val selectedIncludesTagList = mutableListOf<FeedbackData.SelectableText>().also { includesTagList ->
                        selectedTagIndexList.forEach {
                            extraContents?.getOrNull(it)?.tags?.forEach {
                                it?.also {
                                    includesTagList.add(it)
                                }
                            }
                        }
                    }
                    val nps = extraContents?.getOrNull(0)
                    if (nps == null) {
                        listener.onPass()
                        return
                    }
                    // The required flag and the empty tip come from the first extra content only,
                    // whichever sub-tags were gathered. If no sub-tags were gathered at all, all()
                    // is true on the empty list, so the check fails.
                    if (nps.required) {
                        val requiredIsAllNotSelected = selectedIncludesTagList.all { it.selected.not() }
                        if (requiredIsAllNotSelected) {
                            listener.onReject("Required sub tag empty.", nps.emptyTips)
                            return
                        }
                    }
                } else {
                    // Without cascade, every non-null required extra content must have at least
                    // one selected tag. The first one with none fails the check.
                    extraContents?.forEach extraLoop@{ nps ->
                        if (nps == null || nps.required.not()) {
                            return@extraLoop
                        }

                        nps.tags.forEach {
                            if (it?.selected == true) {
                                return@extraLoop
                            }
                        }
                        listener.onReject("Required sub tag empty.", nps.emptyTips)
                        return
                    }
                }
            }
        }
        // Reached only when no check above rejected, including when no level was picked and none
        // was required.
        listener.onPass()
    }
}

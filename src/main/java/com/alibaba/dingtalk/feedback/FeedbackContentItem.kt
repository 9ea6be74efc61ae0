/*
 * Turns a feedback session's configuration and current result into the ordered, flat list of rows
 * a recycler view shows. generateRecyclerItemList lays out the header rows and the level selector,
 * then generateContentItemList adds the chosen level's bodies, calling
 * generateNpsExtraContentItemList in NPS style for cascaded sub-tags. All three append to one
 * shared list and read its last item to pick spacing, so the order of calls decides which dividers
 * appear.
 */
package com.alibaba.dingtalk.feedback

/******************************
 * ItemView 支持的 Type
 ******************************/
const val VIEW_TYPE_DIVIDER = 0
const val VIEW_TYPE_LINE = 1
const val VIEW_TYPE_TITLE = 2
const val VIEW_TYPE_SUB_TITLE = 3
const val VIEW_TYPE_COVER_IMAGE = 4
const val VIEW_TYPE_LEVEL_SELECTOR = 5
const val VIEW_TYPE_SECTION_TITLE = 6

const val VIEW_TYPE_SECTION_TITLE_EXPANDABLE = 7
const val VIEW_TYPE_TAG_GROUP = 8
const val VIEW_TYPE_TAG = 9
const val VIEW_TYPE_EDIT = 10

/**
 * Computed once, on first read, through the registered base dependency, which must be set up by
 * then.
 */
val DP_16 by lazy { FeedbackDepRegistry.baseDep.dp2px(16f) }
val DP_24 by lazy { FeedbackDepRegistry.baseDep.dp2px(24f) }

private fun generateContentItemList(
    result: MutableList<IFeedbackContentItem>,
    data: FeedbackData,
    biz: FeedbackBiz,
    session: FeedbackResult,
): MutableList<IFeedbackContentItem> {
    // With no chosen level, nothing below the level selector is added.
    val interactionLevelIndex = session.interactionLevelIndex ?: return result
    val bodyList = data.contents?.getOrNull(interactionLevelIndex)
    if (bodyList.isNullOrEmpty()) {
        return result
    }
    // True only for exactly two bodies, the second an edit body (type 1), outside NPS; the tag
    // body then gets spacing but no section title or closing line.
    val hasEditBody = bodyList.size == 2 && bodyList[1]?.type == 1 && FEEDBACK_NPS_STYLE != data.interactionObj?.style
    bodyList.forEachIndexed { _, body ->
        if (body == null) {
            return@forEachIndexed
        }
        // Outside NPS, a collapsed section adds only its title and a line and skips its tags.
        if (!hasEditBody && body.type == 0) {
            // section title
            if (FEEDBACK_NPS_STYLE != data.interactionObj?.style) {
                result.add(ExpandableSectionTitleItem(body.sectionTitle))
                if (!body.sectionTitle.selected) {
                    result.add(LineItem())
                    return@forEachIndexed
                }
            } else {
                // nps 样式,增加分割线
                if (result.isNotEmpty()) {
                    result.add(DividerItem(DP_16))
                }
                result.add(SectionTitleItem(body.sectionTitle.text))
            }
        }
        // body type is 0 (tag group)
        if (body.type == 0 && !body.tags.isNullOrEmpty()) {
            if (hasEditBody || FEEDBACK_NPS_STYLE == data.interactionObj?.style) {
                // Only edit-paired or NPS layouts space the tags: 24 after the level selector, 16
                // after other rows, none at the top.
                if (result.lastOrNull() is LevelSelectorItem) {
                    // if is level selector,margin space is 24
                    result.add(DividerItem(DP_24))
                } else if (result.isNotEmpty()) {
                    // if is not level selector,margin space is 16
                    result.add(DividerItem(DP_16))
                }
            }
            val tags = body.tags.toList()
            result.add(TagGroupItem(tags, body.supportMultiSelect))
            // Cascaded sub-tags sit between this group and its closing divider.
            if (FEEDBACK_NPS_STYLE == data.interactionObj?.style) {
                generateNpsExtraContentItemList(result, data, session, tags)
            }
            result.add(DividerItem(DP_16))
            if (!hasEditBody && FEEDBACK_NPS_STYLE != data.interactionObj?.style) {
                result.add(LineItem())
            }
            return@forEachIndexed
        }
        // Shown only if the biz allows input; after a tag group's closing Divider(16), no extra
        // divider is added.
        if (body.type == 1 && biz.shouldShowInputEditText()) {
            if (result.lastOrNull() !is DividerItem) {
                result.add(DividerItem(DP_16))
            }
            result.add(EditItem(body))
            return@forEachIndexed
        }
    }
    return result
}

private fun generateNpsExtraContentItemList(
    result: MutableList<IFeedbackContentItem>,
    data: FeedbackData,
    session: FeedbackResult,
    tags: List<FeedbackData.SelectableText>,
): MutableList<IFeedbackContentItem> {
    val interactionLevelIndex = session.interactionLevelIndex ?: return result
    val npsContentList = data.extraContents?.getOrNull(interactionLevelIndex)
    val filteredNpsContentList = mutableListOf<FeedbackData.NpsContent>()
    // The tag at index i maps to extraContents[level][i], and only selected tags whose sub-content
    // has tags contribute; for example, selecting tags 0 and 2 gathers entries 0 and 2.
    tags.forEachIndexed { index, tag ->
        if (tag.selected && npsContentList != null) {
            npsContentList.getOrNull(index)?.takeIf { !it.tags.toList().isNullOrEmpty() }
                ?.let { filteredNpsContentList.add(it) }
        }
    }
    if (filteredNpsContentList.isNotEmpty()) {
        // With cascade on, the title and multi-select setting come from the first entry, and the
        // non-null tags of all entries merge into one group; with it off, each entry gets its own
        // title and group.
        if (data.interactionObj.expandCascade) {
            val npsContent = filteredNpsContentList[0]
            val title = npsContent.title
            result.add(DividerItem(DP_16))
            result.add(SectionTitleItem(title))
            // current only the first item is used
            val supportMultiSelect = npsContent.supportMultiSelect
            result.add(DividerItem(DP_16))
            val tagList = mutableListOf<FeedbackData.SelectableText>()
            filteredNpsContentList.forEach { item ->
                item.tags.forEach {
                    if (it != null) {
                        tagList.add(it)
                    }
                }
            }
            result.add(TagGroupItem(tagList, supportMultiSelect))
        } else {
            filteredNpsContentList.forEach { npsContent ->
                val title = npsContent.title
                result.add(DividerItem(DP_16))
                result.add(SectionTitleItem(title))
                result.add(DividerItem(DP_16))
                result.add(TagGroupItem(npsContent.tags.toList(), npsContent.supportMultiSelect))
            }
        }
    }
    return result
}

fun generateRecyclerItemList(session: IFeedbackSession): List<IFeedbackContentItem> {
    val data = session.dataCenter.dataConfig
    val sessionData = session.dataCenter.result
    val result = mutableListOf<IFeedbackContentItem>()
    var hasTitle = false
    if (FEEDBACK_NPS_STYLE == data.interactionObj.style) {
        result.add(TitleItem(data.title, isNpsStyle = true))
        hasTitle = true
    }
    // The cover shows only before any interaction value is set.
    data.coverUrl?.takeIf {
        it.isNotEmpty() && sessionData.interactionValue == null
    }?.let {
        if (result.isNotEmpty()) {
            result.add(DividerItem(DP_16))
        }
        result.add(CoverImageItem(it))
    }
    // Shown only while no level is chosen; outside NPS hasTitle is false, so a divider precedes it
    // even at the top of the list.
    getSubTitleToShow(data, sessionData)?.let {
        if (!result.isEmpty() || !hasTitle) {
            result.add(DividerItem(DP_16))
        }
        result.add(SubTitleItem(it))
    }
    // URL style ends after the header rows, with no level selector and no content bodies.
    if (FEEDBACK_URL_STYLE == data.interactionObj.style) {
        return result
    }
    // Shown in every other style except no-level; since hasTitle is false outside NPS, a
    // Divider(16) precedes it even on an empty list.
    if (shouldShowLevelSelector(data)) {
        if (result.isNotEmpty() || !hasTitle) {
            result.add(DividerItem(DP_16))
        }
        result.add(LevelSelectorItem())
    }
    // Skipped when no level has bodies.
    data.contents?.takeIf { it.isNotEmpty() }?.let {
        generateContentItemList(result, data, session.dataCenter.biz, sessionData)
    }
    return result
}

private fun getSubTitleToShow(data: FeedbackData, session: FeedbackResult): String? {
    return if (session.interactionLevelIndex == null) {
        data.subTitle
    } else {
        null
    }
}

private fun shouldShowLevelSelector(data: FeedbackData): Boolean {
    return FEEDBACK_NO_LEVEL_STYLE != data.interactionObj.style
}

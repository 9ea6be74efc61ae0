/*
 * Converts raw feedback configuration into the FeedbackData model, dropping the whole result when
 * required fields are absent and filling missing or empty texts from
 * FeedbackDepRegistry.resourceDep. transformData is the entry point: it checks the title and
 * builds the header through transformHeader and isStyleValid. It then converts the nested content
 * and extra-content grids row by row through transformBody, transformExtraContent and
 * transformTags. transformBizInfo is a separate entry point for business info. The functions keep
 * no state and only read resource texts, so call order does not matter.
 */
package com.alibaba.dingtalk.feedback

/**
 * 对 [FeedbackDataOriginal] 进行预处理并转换为 [FeedbackData]，缺省的文案由 resourceDep 补齐
 */
@Suppress("UNCHECKED_CAST")
internal class FeedbackTransformer {

    companion object {

        /**
         * Returns null when the title, the interaction object or a valid header is missing;
         * otherwise unset submit and confirm texts get defaults. A header of style 3 gets
         * goFeedbackText as its confirm title, and any other style gets submitText. The list casts
         * change only the static type: entries that came out null stay null in the lists.
         */
        fun transformData(original: FeedbackDataOriginal): FeedbackData? {
            val title = original.title ?: return null
            val headerOriginal = original.interactionObj ?: return null
            val header = transformHeader(headerOriginal) ?: return null
            return FeedbackData(
                title = title,
                subTitle = original.subtitle,
                coverUrl = original.coverUrl,
                interactionObj = header,
                contents = transformContents(original.contents) as List<List<FeedbackData.Body>>?,
                extraContents = transformExtraContents(original.extraContents) as List<List<FeedbackData.NpsContent>>?,
                submitTips = original.submitTips ?: FeedbackDepRegistry.resourceDep.feedbackSuccessText,
                confirmButtonTitle = original.confirmButtonTitle
                    ?: if (header.style == 3) {
                        FeedbackDepRegistry.resourceDep.goFeedbackText
                    } else {
                        FeedbackDepRegistry.resourceDep.submitText
                    },
                confirmButtonURL = original.confirmButtonURL,
                cancelButtonTitle = original.cancelButtonTitle,
                reduceShowText = original.reduceText
            )
        }

        private fun transformHeader(original: FeedbackDataOriginal.HeaderOriginal): FeedbackData.Header? {
            // Only styles 0 to 5 are accepted; a null or other style makes the header, and so the
            // whole FeedbackData, null.
            val style = original.style?.takeIf { isStyleValid(it) } ?: return null
            // A null or empty tag list is replaced by the five level tip texts, L1 to L5.
            val tipTags = original.tipTags?.takeIf { it.isNotEmpty() }?.toMutableList() ?: mutableListOf(
                FeedbackDepRegistry.resourceDep.interactionTipsL1Text,
                FeedbackDepRegistry.resourceDep.interactionTipsL2Text,
                FeedbackDepRegistry.resourceDep.interactionTipsL3Text,
                FeedbackDepRegistry.resourceDep.interactionTipsL4Text,
                FeedbackDepRegistry.resourceDep.interactionTipsL5Text
            )
            // The flags are 0/1 integers with different defaults: required is true only for 1, so
            // null means false; completionImmediately is true for null or 1; expandCascade is true
            // for 0 or null. Empty strings fall back to the resource texts just as nulls do, and a
            // null criticalValue becomes Int.MAX_VALUE.
            return FeedbackData.Header(
                required = (original.required ?: 0) == 1,
                style = style,
                badText = original.badText?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.feedbackBadText,
                goodText = original.goodText?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.goFeedbackText,
                tips = original.tips?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.interactionTipsText,
                criticalValue = original.criticalValue ?: Int.MAX_VALUE,
                tipTags = tipTags.toList(),
                completionImmediately = (original.completionImmediately ?: 1) == 1,
                expandCascade = (original.expandCascade ?: 0) == 0
            )
        }

        private fun isStyleValid(style: Int): Boolean {
            return style == 0
                    || style == 1
                    || style == 2
                    || style == 3
                    || style == 5
                    || style == 4
        }

        /**
         * Keeps the row and item layout, carrying null rows and null items through as null; an
         * empty row becomes null, and an empty outer list returns null. For example, [[A, null],
         * [], null], where A has a type, gives [[Body(A), null], null, null].
         */
        private fun transformContents(contents: List<List<FeedbackDataOriginal.BodyOriginal?>?>?): List<List<FeedbackData.Body?>?>? {
            if (contents == null) return null
            val newContents: MutableList<List<FeedbackData.Body?>?> = mutableListOf()
            for (array in contents) {
                if (array == null) {
                    newContents.add(null)
                    continue
                }
                val newArray: MutableList<FeedbackData.Body?> = mutableListOf()
                for (item in array) {
                    if (item == null) {
                        newArray.add(null)
                        continue
                    }
                    newArray.add(transformBody(item))
                }
                newContents.add(if (newArray.isEmpty()) null else newArray.toList())
            }
            return if (newContents.isEmpty()) null else newContents.toList()
        }

        /**
         * Returns null when type is missing; a missing section title becomes an empty
         * SelectableText and a missing input limit becomes 200.
         */
        private fun transformBody(original: FeedbackDataOriginal.BodyOriginal): FeedbackData.Body? {
            val type = original.type ?: return null
            return FeedbackData.Body(
                required = (original.required ?: 0) == 1,
                type = type,
                sectionTitle = FeedbackData.SelectableText(original.sectionTitle ?: ""),
                tags = transformTags(original.tags) as List<FeedbackData.SelectableText>?,
                illegalTips = original.illegalTips?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.inputOverLimitHintText,
                emptyTips = original.emptyTips?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.inputEmptyHintText,
                maxInputLength = original.maxInputLength ?: 200,
                inputPlaceHolderText = original.inputPlaceHolderText?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.otherProblemText,
                inoutText = original.inoutText,
                supportMultiSelect = (original.supportMultiSelect ?: 0) == 1
            )
        }

        /**
         * Wraps each tag in a SelectableText and keeps null entries; a null or empty list yields
         * null.
         */
        private fun transformTags(tags: List<String?>?): List<FeedbackData.SelectableText?>? {
            if (tags == null) return null
            val newTags: MutableList<FeedbackData.SelectableText?> = mutableListOf()
            for (item in tags) {
                if (item == null) {
                    newTags.add(null)
                    continue
                }
                newTags.add(FeedbackData.SelectableText(item))
            }
            return if (newTags.isEmpty()) null else newTags.toList()
        }

        /**
         * Applies the same shape rules as transformContents to extra-content rows.
         */
        private fun transformExtraContents(extraContents: List<List<FeedbackDataOriginal.ExtraContentOriginal?>?>?): List<List<FeedbackData.NpsContent?>?>? {
            if (extraContents == null) return null
            val newExtraContents: MutableList<List<FeedbackData.NpsContent?>?> = mutableListOf()
            for (array in extraContents) {
                if (array == null) {
                    newExtraContents.add(null)
                    continue
                }
                val newArray: MutableList<FeedbackData.NpsContent?> = mutableListOf()
                for (item in array) {
                    if (item == null) {
                        newArray.add(null)
                        continue
                    }
                    newArray.add(transformExtraContent(item))
                }
                newExtraContents.add(if (newArray.isEmpty()) null else newArray.toList())
            }
            return if (newExtraContents.isEmpty()) null else newExtraContents.toList()
        }

        private fun transformExtraContent(original: FeedbackDataOriginal.ExtraContentOriginal): FeedbackData.NpsContent? {
            // The early returns run before the object is built: a missing title, or tags that are
            // null or empty (transformTags gives null for both), makes this item null.
            return FeedbackData.NpsContent(
                title = original.title ?: return null,
                tags = transformTags(original.tags) as List<FeedbackData.SelectableText>? ?: return null,
                required = (original.required ?: 0) == 1,
                supportMultiSelect = (original.supportMultiSelect ?: 0) == 1,
                emptyTips = original.emptyTips?.takeIf { it.isNotEmpty() }
                    ?: FeedbackDepRegistry.resourceDep.inputEmptyHintText
            )
        }

        /**
         * Returns null when moduleType or bizType is null or empty; the feedback id becomes bizID
         * and dingCorp becomes extension.
         */
        fun transformBizInfo(original: FeedbackBizInfoOriginal, feedbackId: String?, dingCorp: String?): FeedbackBizInfo? {
            return FeedbackBizInfo(
                moduleType = original.moduleType?.takeIf { it.isNotEmpty() } ?: return null,
                bizType = original.bizType?.takeIf { it.isNotEmpty() } ?: return null,
                subType = original.subType,
                bizID = feedbackId,
                extension = dingCorp,
            )
        }
    }
}

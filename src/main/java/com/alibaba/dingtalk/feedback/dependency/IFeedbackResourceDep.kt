/*
 * Supplies display values owned by the host to the feedback UI. String properties cover button
 * labels, icon glyph text, hints, success text and interaction tips. Int properties are resolved
 * colors for lines, backgrounds, theme, named palette entries, four level bases and a stamp. Every
 * value is read through a getter, so the host can return current theme or locale values on each
 * access.
 */
package com.alibaba.dingtalk.feedback.dependency

import androidx.annotation.ColorInt

interface IFeedbackResourceDep {

    @get:ColorInt
    val gray2Color: Int

    val goFeedbackText: String

    val feedbackGoodText: String

    val goodFillText: String

    val feedbackBadText: String

    val willNotRecommendText: String

    val willRecommendText: String

    val rightFillText: String

    val otherProblemText: String

    val submitText: String

    val iconUpArrowText: String

    val iconDownArrowText: String

    val closeText: String

    val endText: String

    val roundFillText: String

    val feedbackSuccessText: String

    val starFillText: String

    val inputEmptyHintText: String

    val inputOverLimitHintText: String

    @get:ColorInt
    val lineLightColor: Int

    @get:ColorInt
    val lineHardColor: Int

    @get:ColorInt
    val bgColor: Int

    @get:ColorInt
    val bgz1Color: Int

    @get:ColorInt
    val inverseContentFgColor: Int

    @get:ColorInt
    val themePrimaryColor: Int

    @get:ColorInt
    val themeBgColorAlpha12: Int

    @get:ColorInt
    val blue1Color: Int

    @get:ColorInt
    val blue3Color: Int

    @get:ColorInt
    val green1Color: Int

    @get:ColorInt
    val white1Color: Int

    @get:ColorInt
    val red1Color: Int

    @get:ColorInt
    val orange1Color: Int

    @get:ColorInt
    val level1BaseColor: Int

    @get:ColorInt
    val level2BaseColor: Int

    @get:ColorInt
    val level3BaseColor: Int

    @get:ColorInt
    val level4BaseColor: Int

    @get:ColorInt
    val stampColor: Int

    /**
     * One general tips text followed by five level texts, L1 through L5.
     */
    val interactionTipsText: String

    val interactionTipsL1Text: String
    val interactionTipsL2Text: String
    val interactionTipsL3Text: String
    val interactionTipsL4Text: String
    val interactionTipsL5Text: String

}

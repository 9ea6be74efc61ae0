/*
 * Holds a feedback form built from JSON: a header rating control, optional nested groups of body
 * sections and extra NPS question groups, plus tip and button texts. The only entry point,
 * resolve, parses the JSON into FeedbackDataOriginal with fastjson and hands that to
 * FeedbackTransformer, so callers get the transformed form.
 */
package com.alibaba.dingtalk.feedback

import android.text.TextUtils
import com.alibaba.fastjson.JSON

/**
 * contents and extraContents are lists of groups, each group itself a list, and either may be
 * null.
 */
data class FeedbackData(var title: String,
                        val subTitle: String?, val coverUrl: String?,
                        val interactionObj: Header, val contents: List<List<Body>>?, val extraContents: List<List<NpsContent>>?,
                        val submitTips: String, val confirmButtonTitle: String, val confirmButtonURL: String?,val cancelButtonTitle:String?,
                        val reduceShowText: String?) {

    data class Header(val required: Boolean, val style: Int, val badText: String, val goodText: String,
                      val tips: String, val criticalValue: Int, val tipTags: List<String>,
                      val completionImmediately: Boolean, var expandCascade: Boolean) {

    }

    /**
     * selected is mutable so a tag's selection can change after the data is built.
     */
    data class SelectableText(val text: String, var selected: Boolean = false)

    data class NpsContent(var required: Boolean, var title: String, var supportMultiSelect: Boolean, val tags: List<SelectableText>, var emptyTips: String)

    data class Body(val required: Boolean, val type: Int, val sectionTitle: SelectableText, val tags: List<SelectableText>?, val illegalTips: String,
                    val emptyTips: String, val maxInputLength: Int, val inputPlaceHolderText: String, var inoutText: String?, var supportMultiSelect: Boolean) {

    }

    companion object {

        // Returns null for an empty string or when parsing/transforming fails.
        @JvmStatic
        fun resolve(jsonStr: String?): FeedbackData? {
            try {
                if (TextUtils.isEmpty(jsonStr)) return null
                // The !! turns a null parse result into an exception, which the catch below maps
                // to null.
                return FeedbackTransformer.transformData(JSON.parseObject(jsonStr, FeedbackDataOriginal::class.java)!!)
            } catch (t: Throwable) {
                // Catching Throwable means errors as well as exceptions from parsing or
                // transforming end here.
                return null
            }

        }
    }
}

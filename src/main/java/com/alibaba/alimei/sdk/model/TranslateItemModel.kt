/*
 * Holds one translation entry: code, word count, detected language and translated text.
 */
package com.alibaba.alimei.sdk.model

data class TranslateItemModel(
        val code: String?,
        val wordCount: Long,
        val detectedLanguage: String?,
        val translated: String?
)

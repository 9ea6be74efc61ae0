/*
 * Immutable holder for a detected language and a nullable unknown flag.
 */
package com.alibaba.alimei.sdk.model

data class DetectLanguageModel(
    val language: String?,
    val unknown: Boolean?
)

/*
 * Maps string keys to TranslateItemModel entries, and the map itself may be null.
 */
package com.alibaba.alimei.sdk.model

data class TranslateResultModel(
    val translated: Map<String, TranslateItemModel>?
)

/*
 * Holds one non-null text value as a data class with value equality.
 */
package com.alibaba.alimei.sdk.model

data class TranslateModel(
        val text: String
)

/*
 * Immutable value of three strings, compared by all three fields.
 */
package com.alibaba.mail.base.model

data class LanguageModel(val lanLabel: String, val language: String, val country: String)

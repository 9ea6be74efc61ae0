/*
 * Data class holding one string key; equality compares that key alone.
 */
package com.alibaba.alimei.sdk.model.feature

data class FeatureModels(val key : String) {
}

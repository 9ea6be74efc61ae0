/*
 * Immutable value holding one string; equality and copy come from the data class.
 */
package com.alibaba.mail.base.model

data class DataModel(val test: String) {


}

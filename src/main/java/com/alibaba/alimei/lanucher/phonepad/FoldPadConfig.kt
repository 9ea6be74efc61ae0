/*
 * Holds a device's brand, model and device strings, each nullable.
 */
package com.alibaba.alimei.lanucher.phonepad

data class FoldPadConfig(val brand: String?, val model: String?, val device: String?)

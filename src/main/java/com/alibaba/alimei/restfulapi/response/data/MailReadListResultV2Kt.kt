/*
 * Maps wire strings to enum constants by exact constant name and back; a string with no matching
 * constant yields that enum's unknown value instead of throwing.
 */
package com.alibaba.alimei.restfulapi.response.data

/**
 * valueOf is case-sensitive and throws on any mismatch, which the catch turns into
 * DELIVERY_UNKNOWN.
 */
fun String.toDeliveryStatusEnum(): DeliveryStatus {
    return try {
        DeliveryStatus.valueOf(this)
    } catch (ex: Throwable) {
        DeliveryStatus.DELIVERY_UNKNOWN
    }
}

fun String.toEmailTypeV2Enum(): EmailTypeV2 {
    return try {
        EmailTypeV2.valueOf(this)
    } catch (ex: Throwable) {
        EmailTypeV2.unknown
    }
}

fun String.toReadStatusV2Enum(): ReadStatusV2 {
    return try {
        ReadStatusV2.valueOf(this)
    } catch (ex: Throwable) {
        ReadStatusV2.READ_UNKNOWN
    }
}


/**
 * These inverses return name, so feeding their result back to the parsers gives the same constant.
 */
fun DeliveryStatus.toDeliveryStatus(): String {
    return this.name
}

fun EmailTypeV2.toEmailTypeV2(): String {
    return this.name
}

fun ReadStatusV2.toReadStatusV2(): String {
    return this.name
}

package com.alibaba.ability.result

/**
 * Mark the status codes of the mega kit
 */
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.FIELD,
    AnnotationTarget.VALUE_PARAMETER
)
/**
 * SOURCE retention drops this marker from bytecode, so reflection never sees it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class MegaStatusCode

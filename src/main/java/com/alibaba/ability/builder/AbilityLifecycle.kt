package com.alibaba.ability.builder

/**
 * Mark the lifecycle of an ability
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
annotation class AbilityLifecycle

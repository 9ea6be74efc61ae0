/*
 * Declares the basic host services the feedback code relies on: a main-looper Handler,
 * lwpOrSystemTime and currentUserUid values, tracing, context and activity checks, screen-height
 * and dp-to-pixel measurement, boolean config lookup by category and key, and date text from
 * milliseconds.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.app.Activity
import android.content.Context
import android.os.Handler

interface IFeedbackBaseDep {

    val mainLooperHandler: Handler

    val lwpOrSystemTime: Long

    val currentUserUid: Long

    fun trace(tag: String?, msg: String?, userId: String?)

    fun isContextActive(ctx: Context?): Boolean

    fun isActivitySafeForDialog(activity: Activity?): Boolean

    fun getScreenHeight(ctx: Context?): Int

    fun getBooleanValue(category: String, key: String, defaultValue: Boolean): Boolean
    fun getDateWithMillis(millis: Long) : String

    fun dp2px(dp: Float): Int
}

/*
 * Lets the host build icon-font checkbox and text-view wrappers and turn color and string resource
 * ids into values. The two icon-font delegate views call these factories when they are
 * constructed.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.alibaba.dingtalk.feedback.dependency.viewinterface.IIconFontCheckbox
import com.alibaba.dingtalk.feedback.dependency.viewinterface.IIconFontTextView

interface IFeedbackUiDep {

    fun createIconFontCheckbox(context: Context): IIconFontCheckbox
    fun createIconFontTextView(context: Context): IIconFontTextView

    @ColorInt
    fun getColor(@ColorRes id: Int): Int

    fun getString(@StringRes id: Int): String

}

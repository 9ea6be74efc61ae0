/*
 * Minimal icon-font view contract: return the backing Android View and set its text color as a
 * packed ARGB value.
 */
package com.alibaba.dingtalk.feedback.dependency.viewinterface

import android.view.View
import androidx.annotation.ColorInt

interface IIconFontTextView {

    fun getView(): View

    fun setTextColor(@ColorInt color: Int)

}

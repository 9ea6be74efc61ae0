/*
 * Declares a host factory that returns a plain TextView for icon-font text, given a Context.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.content.Context
import android.widget.TextView

interface IFeedbackViewDep {

    fun createIconFontTextView(context: Context): TextView

}

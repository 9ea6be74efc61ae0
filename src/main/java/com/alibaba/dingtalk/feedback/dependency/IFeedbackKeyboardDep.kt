/*
 * Declares one host hook that hides the keyboard, given a nullable context and view.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.content.Context
import android.view.View

interface IFeedbackKeyboardDep {

    fun hideKeyboard(context: Context?, view: View?)

}

/*
 * Declares host navigation to a common web view, with its arguments passed in a Bundle.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.content.Context
import android.os.Bundle

interface IFeedbackWebDep {

    fun navToCommonWebView(context: Context, args: Bundle)

}

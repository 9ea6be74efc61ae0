/*
 * Shows a centred, unoffset toast through the optional toast dependency, doing nothing if none is
 * registered.
 */
package com.alibaba.dingtalk.feedback.utils

import android.view.Gravity
import com.alibaba.dingtalk.feedback.FeedbackDepRegistry

class ToastUtils {

    companion object {
        fun showToast(text: String, type: Int = 0) {
            FeedbackDepRegistry.toastDep?.showToast(text, Gravity.CENTER, 0,0, type)
        }
    }

}

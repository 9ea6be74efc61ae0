/*
 * Exposes the host's debug and not-release flags and its current top Activity, which may be null.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.app.Activity

interface IFeedbackEnvironmentDep {

    val isDebug: Boolean

    val topActivity: Activity?

    val isNotRelease: Boolean

}

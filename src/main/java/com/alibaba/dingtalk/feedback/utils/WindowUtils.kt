/*
 * Decides orientation from the default display's size as reported by the window manager. A missing
 * context or window manager is treated as portrait.
 */
package com.alibaba.dingtalk.feedback.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import kotlin.jvm.JvmStatic

@Suppress("DEPRECATION")
class WindowUtils {
    companion object {

        private fun getWindowSize(context: Context?): Point? {
            context ?: return null
            val defaultDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
                ?: return null
            val windowSize = Point()
            defaultDisplay.getSize(windowSize)
            return windowSize
        }

        @JvmStatic
        fun isLandScape(context: Context?): Boolean {
            val windowSize = getWindowSize(context)
            // Landscape means width strictly greater than height. A square window, such as 1080 by
            // 1080, counts as portrait, and so does a null size.
            return windowSize != null && windowSize.x > windowSize.y
        }
    }
}

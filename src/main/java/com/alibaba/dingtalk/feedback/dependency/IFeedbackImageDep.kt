/*
 * Declares how the host loads an image URL into an ImageView, with an optional list view, an image
 * type, fade-in and thumbnail flags, and extra string arguments.
 */
package com.alibaba.dingtalk.feedback.dependency

import android.widget.AbsListView
import android.widget.ImageView

interface IFeedbackImageDep {

    fun setImageDrawable(
        imgView: ImageView?,
        imageUrl: String?,
        listView: AbsListView?,
        imageType: Int,
        showFadeIn: Boolean,
        isThumbnail: Boolean,
        args: Map<String, String>?
    )

    companion object {

        // Display-mode constant shared through the companion object so callers can refer to it
        // without an implementation.
        const val COMMON_DISPLAY_MODE = 0

    }
}

/*
 * Shows a cover image. Construction fills the view with a gray color, and each bind asks the image
 * dependency to load the item's URL. When that dependency is null, nothing is loaded.
 */
package com.alibaba.dingtalk.feedback

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import app.resources.R

class CoverImageItemViewHolder(itemView: View) : AbstractFeedbackContentItemViewHolder<CoverImageItem>(itemView) {
    private val mImageView: ImageView = itemView.findViewById<ImageView>(R.id.coverImage)!!

    init {
        mImageView.setImageDrawable(ColorDrawable(FeedbackDepRegistry.resourceDep.gray2Color))
    }

    override fun bind(itemData: CoverImageItem) {
        super.bind(itemData)
        FeedbackDepRegistry.imageDep?.setImageDrawable(mImageView, itemData.imageUrl, null, 0, true, false, null)
    }
}

/*
 * Loads feedback images into an ImageView with Glide, center-cropped, with transformed resources
 * cached on disk and the app's default drawable transition. A listener claims every load result:
 * failures are absorbed, and successes are delivered to the target directly.
 */
package app.feedback

import android.graphics.drawable.Drawable
import android.widget.AbsListView
import android.widget.ImageView
import com.alibaba.dingtalk.feedback.dependency.IFeedbackImageDep
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import media.drawable.DrawableRequestOptions
import com.bumptech.glide.request.target.Target as ImageTarget

class ImageDepImpl : IFeedbackImageDep {

    class ImageLoadListener : RequestListener<Drawable?> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: ImageTarget<Drawable?>, isFirstResource: Boolean): Boolean {
            // Returning true marks the failure as handled, so Glide does not call the target's
            // failure callback.
            return true
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: ImageTarget<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // The drawable is set by hand because returning true stops Glide from doing it.
            target?.onResourceReady(resource, null)
            return true
        }

    }

    override fun setImageDrawable(imageView: ImageView?, url: String?, listView: AbsListView?, position: Int, animate: Boolean, circle: Boolean, extras: Map<String, String>?) {
        if (imageView == null) {
            return
        }

        var requestOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(imageView.context).load(
            url
        ).apply(
            requestOptions
        ).transition(DrawableRequestOptions.defaultOptions()).listener(ImageLoadListener()).into(imageView)
    }


}

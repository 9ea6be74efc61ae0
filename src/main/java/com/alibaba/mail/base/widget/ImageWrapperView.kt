/*
 * Shows one image through two stacked children: a SubsamplingScaleImageView, visible by default,
 * and a plain ImageView loaded by Glide, kept GONE until needed. setImage with a path tries the
 * scaling view first. If that view reports a preview, image or tile load error, setImageWithGlide
 * switches to the ImageView and loads the same path, sized to the view. setImage with a Bitmap
 * uses only the scaling view. toggleImageViews keeps exactly one child visible, and click
 * listeners go to both children.
 */
package com.alibaba.mail.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import media.drawable.DrawableRequestOptions

class ImageWrapperView(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {
  private var scaleImageView: SubsamplingScaleImageView? = null

  /**
   * Created with the same attrs and defStyleAttr as this layout, so the wrapper's XML attributes
   * also reach it.
   */
  private var glideImageView: ImageView? = null

  constructor(
   context: Context,
   attrs: AttributeSet?
  ) : this(context, attrs, 0)

  init {
    scaleImageView = SubsamplingScaleImageView(context, attrs).also {
      addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    glideImageView = ImageView(context, attrs, defStyleAttr).also {
      addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
      it.visibility = View.GONE
    }
  }

  private fun clampToViewSize(
      imageWidth: Int,
      imageHeight: Int
  ): IntArray {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1304112016")) {
          return ipChange!!.`ipc$dispatch`("1304112016", arrayOf(this,imageWidth,imageHeight)) as IntArray
      }
    // The view size is used only when both sides exceed it: a 4000x3000 image in a 1080x1920 view
    // gives 1080x1920, but 4000x1000 stays 4000x1000 because its height fits.
    return when {
        imageWidth > width && imageHeight > height ->
          intArrayOf(width, height)
        else ->
          intArrayOf(imageWidth, imageHeight)
    }
  }

  private fun toggleImageViews(
    showSubscaleImage: Boolean
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "786291885")) {
          ipChange!!.`ipc$dispatch`("786291885", arrayOf(this,showSubscaleImage))
          return
      }
    if (showSubscaleImage) {
      scaleImageView?.visibility = View.VISIBLE
      glideImageView?.visibility = View.GONE
    } else {
      scaleImageView?.visibility = View.GONE
      glideImageView?.visibility = View.VISIBLE
    }
  }

  private fun setImageWithGlide(
      imagePath: String?
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1551888076")) {
          ipChange!!.`ipc$dispatch`("1551888076", arrayOf(this,imagePath))
          return
      }
    if (imagePath == null) {
        return
    }

    toggleImageViews(false)
    // Removing the listener stops further scaling-view errors from starting another Glide load for
    // the same path.
    scaleImageView?.setOnImageEventListener(null)

    val option =
        BitmapFactory.Options().apply {
          // Only the image's dimensions are read into outWidth and outHeight; no pixels are
          // allocated.
          inJustDecodeBounds = true
        }

    BitmapFactory.decodeFile(Uri.parse(imagePath).path, option)
    glideImageView?.run {
      val targetSize = clampToViewSize(option.outWidth, option.outHeight)
      // Skips the memory cache, keeps the transformed resource on disk, and crops to fill at the
      // clamped size.
      val requestOptions = RequestOptions()
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .skipMemoryCache(true)
          .centerCrop()
          .override(targetSize[0], targetSize[1])
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
      Glide.with(this@ImageWrapperView)
          .load(imagePath)
          .transition(DrawableRequestOptions.defaultOptions())
          .apply(requestOptions)
          .into(this)
    }
  }

  fun clearImage() {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1000163317")) {
          ipChange!!.`ipc$dispatch`("1000163317", arrayOf(this))
          return
      }
      scaleImageView?.let {
          // Detaches the fallback listener, then recycle releases the scaling view's loaded image;
          // visibility is left as is.
          it.setOnImageEventListener(null)
          it.recycle()
      }
      // Cancels any Glide request targeting the ImageView before its bitmap is cleared.
      glideImageView?.let { Glide.with(this).clear(it) }
      glideImageView?.setImageBitmap(null)
  }

  fun setImage(
      imagePath: String?
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1519702707")) {
          ipChange!!.`ipc$dispatch`("1519702707", arrayOf(this,imagePath))
          return
      }
    if (imagePath == null) {
        return
    }

    toggleImageViews(true)

    scaleImageView?.apply {
      // On decode failures fall back to loading the image with Glide
      setOnImageEventListener(object :
          SubsamplingScaleImageView.OnImageEventListener {
        // Each error callback captures imagePath from this call, so the fallback reloads the path
        // that failed.
        override fun onPreviewLoadError(
            e: Exception
        ) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "377079107")) {
                ipChange!!.`ipc$dispatch`("377079107", arrayOf(this,e))
                return
            }
          setImageWithGlide(imagePath)
        }

        // onReady, onImageLoaded and onPreviewReleased take no action beyond the dispatch check.
        override fun onReady() {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "-898461843")) {
                ipChange!!.`ipc$dispatch`("-898461843", arrayOf(this))
                return
            }
        }

        override fun onImageLoaded() {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "-352147096")) {
                ipChange!!.`ipc$dispatch`("-352147096", arrayOf(this))
                return
            }
        }

        override fun onImageLoadError(
            e: Exception
        ) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "1260891152")) {
                ipChange!!.`ipc$dispatch`("1260891152", arrayOf(this,e))
                return
            }
          setImageWithGlide(imagePath)
        }

        override fun onTileLoadError(
            e: Exception
        ) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "1028906925")) {
                ipChange!!.`ipc$dispatch`("1028906925", arrayOf(this,e))
                return
            }
          setImageWithGlide(imagePath)
        }

        override fun onPreviewReleased() {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "763336234")) {
                ipChange!!.`ipc$dispatch`("763336234", arrayOf(this))
                return
            }
        }

      })
      // ImageSource.uri takes the raw string, and the outcome of the load is reported through the
      // listener above.
      setImage(ImageSource.uri(imagePath))
    }
  }

  override fun setOnClickListener(
      listener: View.OnClickListener?
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "792954130")) {
          ipChange!!.`ipc$dispatch`("792954130", arrayOf(this,listener))
          return
      }
    // super is not called, so the wrapper itself gets no click listener, and the taps reach
    // whichever child is visible.
    glideImageView?.setOnClickListener(listener)
    scaleImageView?.setOnClickListener(listener)
  }

  fun setImage(
      bitmap: Bitmap?
  ) {
      val ipChange = `$ipChange`
      if (AndroidInstantRuntime.support(ipChange, "1946634533")) {
          ipChange!!.`ipc$dispatch`("1946634533", arrayOf(this,bitmap))
          return
      }
    // A null bitmap is ignored and leaves the current image shown.
    if (bitmap == null) {
      return
    }

    toggleImageViews(true)
    // No listener of its own is set here, so this call adds no Glide fallback.
    scaleImageView?.setImage(ImageSource.bitmap(bitmap))
  }

  companion object {
    @Transient
    private var `$ipChange`: IpChange? = null
  }
}

/*
 * Tiles a decoded watermark image across a nearly transparent view for the current account. On
 * construction it records the account name and creates that account's invisible-watermark
 * displayer. On attach it starts listening for account changes, then registers its observer and
 * loads, or swaps the displayer if the account changed meanwhile. Displayer callbacks run
 * updateVisibility, which decodes the model's image bytes into the bitmap that onDraw tiles, or
 * hides the view when there is nothing to show. Detaching stops listening and frees the bitmap.
 */
package com.alibaba.mail.base.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.account.api.FrameworkFacade
import app.log4.Logger2
import com.alibaba.alimei.framework.account.AccountListener
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.displayer.AbsInvisibleWaterMarkDisplayer
import app.account4.AlimeiSdkProxy

/**
 * 不可见水印
 */

class InvisibleWaterMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var displayer: AbsInvisibleWaterMarkDisplayer? = null
    private var watermarkBitmap: Bitmap? = null
    /**
     * Name of the account the current displayer belongs to. It is compared with the account API's
     * current name to decide whether a reload is needed.
     */
    private var accountName: String? = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var tileSize: Float = 320f // 平铺水印的大小

    /**
     * Reloads only when the active account name actually differs, so repeated notifications for
     * the same account keep the existing displayer and bitmap.
     */
    private val accountListener = object : AccountListener() {
        override fun onAccountChange(model: UserAccountModel?) {
            val currentlyActiveAccountName = AlimeiSdkProxy.getAccountApi().currentAccountName
            if (currentlyActiveAccountName != accountName) {
                accountName = currentlyActiveAccountName
                reloadDisplayer()
            }
        }
    }

    private val displayerObserver = object : SimpleDisplayerObserver() {
        override fun onDataChanged() {
            updateVisibility()
        }

        override fun onLoadSuccess() {
            updateVisibility()
        }
    }

    /**
     * Unregistering before release keeps the old displayer from calling back into this view. With
     * an empty name it returns with no displayer, and the view keeps its current visibility and
     * bitmap.
     */
    private fun reloadDisplayer() {
        displayer?.unregisterObserver(displayerObserver)
        displayer?.release()
        displayer = null
        if (TextUtils.isEmpty(accountName)) {
            return
        }
        displayer = AlimeiSdkProxy.getInvisibleWaterMarkDisplayer(accountName)
        registerDisplayer()
    }

    private fun updateVisibility() {
        val invisibleWaterMarkModel = displayer?.getWaterMarkModel()
        if (invisibleWaterMarkModel == null) {
            visibility = GONE
            return
        }

        val imageData = invisibleWaterMarkModel.waterMarkImageData
        if (imageData == null || imageData.isEmpty()) {
            visibility = GONE
            return
        }

        // The previous bitmap is recycled only after the new one decodes and replaces it. A failed
        // decode therefore keeps the old bitmap while the view is hidden.
        val oldBitmap = watermarkBitmap
        val decodedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

        if (decodedBitmap == null) {
            Logger2.verbose("InvisibleWaterMarkView", "Failed to decode watermark image data")
            visibility = GONE
            return
        }

        // Giving the bitmap the screen density means drawing on a screen canvas does not rescale
        // the tile.
        decodedBitmap.density = resources.displayMetrics.densityDpi
        watermarkBitmap = decodedBitmap

        oldBitmap?.recycle()

        if (watermarkBitmap == null) {
            Logger2.verbose("InvisibleWaterMarkView", "Failed to process watermark image")
            visibility = GONE
            return
        }

        visibility = VISIBLE
        invalidate()
    }

    init {
        setup()
    }

    private fun setup() {
        accountName = AlimeiSdkProxy.getAccountApi().currentAccountName
        
        // An alpha of 0.04 leaves the tiles barely visible over the content.
        alpha = 0.04f
        isClickable = false
        isLongClickable = false
        // The listener returns false and the view is not clickable, so touches are not consumed
        // here.
        setOnTouchListener { view, motionEvent -> onTouch(view, motionEvent) }

        tileSize = 320f 

        // Only creates the displayer here. Account listening, observer registration and loading
        // wait for onAttachedToWindow.
        loadDisplayer()
    }

    private fun loadDisplayer() {
        if (TextUtils.isEmpty(accountName)) {
            return
        }
        displayer = AlimeiSdkProxy.getInvisibleWaterMarkDisplayer(accountName)
    }

    private fun registerDisplayer() {
        displayer?.registerObserver(displayerObserver)
        displayer?.executeLoad()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FrameworkFacade.addAccountListener(accountListener)
        val currentlyActiveAccountName = AlimeiSdkProxy.getAccountApi().currentAccountName
        if (currentlyActiveAccountName != accountName) {
            accountName = currentlyActiveAccountName
            reloadDisplayer()
        } else {
            registerDisplayer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FrameworkFacade.removeAccountListener(accountListener)
        displayer?.unregisterObserver(displayerObserver)

        // The bitmap is freed here. After reattaching, it is decoded again only when a displayer
        // callback runs updateVisibility.
        watermarkBitmap?.recycle()
        watermarkBitmap = null
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val bitmap = watermarkBitmap
        if (bitmap == null || bitmap.isRecycled) return

        val viewWidth = width
        val viewHeight = height

        if (viewWidth <= 0 || viewHeight <= 0) return

        // Each tile takes up a tileSize square whatever the bitmap's own size, and one extra row
        // and column cover the remainder. For a 1080 by 700 view with tileSize 320, rows is 3 and
        // cols is 4.
        val stepX = tileSize.toInt()
        val stepY = tileSize.toInt()

        if (stepX <= 0 || stepY <= 0) return

        val rows = (viewHeight / stepY) + 1
        val cols = (viewWidth / stepX) + 1

        for (row in 0 until rows) {
            // Each row is shifted 2 px further left than the row above it, so row 2 places its
            // tiles at x = -4, 316, 636 and 956.
            val offsetX = (row * 2f).toInt()
            for (col in 0 until cols) {
                val x = col * stepX - offsetX
                val y = row * stepY

                // Tiles lying wholly outside the view are skipped.
                if (x + stepX > 0 && x < viewWidth &&
                    y + stepY > 0 && y < viewHeight
                ) {
                    canvas.drawBitmap(bitmap, x.toFloat(), y.toFloat(), paint)
                }
            }
        }
    }

    private fun onTouch(view: View?, event: MotionEvent): Boolean {
        return false
    }

    companion object
}

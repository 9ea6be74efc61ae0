/*
 * Supplies a background: a filled GradientDrawable with rounded corners for drawable use, and a
 * separate plain background color, both colors read from ColorRes2 through the given Context.
 */
package com.alibaba.mail.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import background.BackgroundProvider
import app.resource.ColorRes2

/**
 * @desc: 带圆角的背景
 */
class RoundCornerBackgroundProvider : BackgroundProvider() {
    override fun createBackgroundDrawable(context: Context): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(context.resources.getColor(ColorRes2.roundCornerFill))
        // The 16dp radius is converted to pixels for the screen density, e.g. 32px at density 2.0.
        drawable.cornerRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16f, context.resources.displayMetrics)
        return drawable
    }

    override fun getBackgroundColor(context: Context): Int {
        return context.resources.getColor(ColorRes2.backgroundColor)
    }

}

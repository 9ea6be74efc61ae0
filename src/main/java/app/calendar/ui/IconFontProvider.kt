/*
 * Supplies one icon font from the app's assets for every key and leaves text undecorated.
 */
package app.calendar.ui

import android.graphics.Typeface
import app.calendar.FontProvider
import app.context2.ArtifactRegistry

class IconFontProvider : FontProvider() {
    private var typeface: Typeface? =
        null

    override fun getTypeface(resKey: CharSequence): Typeface? {
        // The typeface is loaded on the first request and reused afterwards, and resKey does not
        // affect which typeface is returned.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(
                ArtifactRegistry.context.assets,
                "iconfont/iconfont.ttf"
            )
        }
        return typeface
    }

    override fun decorateText(text: CharSequence): CharSequence {
        return text
    }
}

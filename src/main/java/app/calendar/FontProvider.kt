/*
 * Overridable text styling hooks. By default no typeface is chosen and text is returned unchanged.
 */
package app.calendar

import android.graphics.Typeface

open class FontProvider {
    /**
     * 根据原始文本返回自定义字体，默认不指定
     */
    open fun getTypeface(rawText: CharSequence) : Typeface? {
        return null
    }

    /**
     * 对原始文本进行装饰，默认原样返回
     */
    open fun decorateText(rawText: CharSequence): CharSequence {
        return rawText
    }
}

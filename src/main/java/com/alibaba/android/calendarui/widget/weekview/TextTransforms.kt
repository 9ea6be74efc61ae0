/*
 * Runs the text through each registered transform in insertion order, each one getting the
 * previous output; with none registered the text comes back unchanged.
 */
package com.alibaba.android.calendarui.widget.weekview

object TextTransforms {
    private val textTransforms = mutableSetOf<(CharSequence) -> CharSequence>()

    fun applyTransforms(text: CharSequence): CharSequence {
        var ret = text
        textTransforms.forEach {
            ret = it(ret)
        }
        return ret
    }
}

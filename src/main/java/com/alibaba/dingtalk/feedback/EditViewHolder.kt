/*
 * Binds an input field and a character counter to an EditItem. bind registers this holder as the
 * text watcher, so each edit updates the counter and is copied into the body data's inoutText.
 * unbind removes the watcher, so a recycled holder does not hold two registrations. Going over
 * maxInputLength only turns the counter red; the text is not cut.
 */
package com.alibaba.dingtalk.feedback

import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.resources.R

class EditViewHolder(itemView: View) : AbstractFeedbackContentItemViewHolder<EditItem>(itemView), TextWatcher {
    private val mEditText: EditText
    private val mMaxCountLimit: TextView

    init {
        mEditText = itemView.findViewById<EditText>(R.id.editText)!!
        mEditText.setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
        val drawable: GradientDrawable = GradientDrawable()
        drawable.setColor(FeedbackDepRegistry.resourceDep.bgColor)
        drawable.setCornerRadius(DP_6.toFloat())
        mEditText.setBackground(drawable)
        mMaxCountLimit = itemView.findViewById<TextView>(R.id.maxCountLimit)!!
        mMaxCountLimit.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
    }

    private fun refreshLimitText(text: String) {
        // Shows current/limit; for example, 12 characters with a limit of 200 gives "12/200".
        mMaxCountLimit.setText(text.length.toString() + "/" + mItemData.maxInputLength)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // At 201 characters with a limit of 200 the counter turns red, and going back to 200
        // restores the normal color.
        if (s.length > mItemData.maxInputLength) {
            mMaxCountLimit.setTextColor(FeedbackDepRegistry.resourceDep.red1Color)
        } else {
            mMaxCountLimit.setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
        }
        refreshLimitText(s.toString())
    }

    override fun afterTextChanged(s: Editable) {
        // Copies every edit into the shared body data, which is where the text survives rebinding.
        mItemData.bodyData.inoutText = s.toString()
    }

    override fun unbind() {
        super.unbind()
        mEditText.removeTextChangedListener(this)
    }

    override fun bind(itemData: EditItem) {
        super.bind(itemData)
        mEditText.setHint(itemData.hint)
        // Added before setText, so the initial fill also passes through the watcher, which sets
        // the counter color and writes the text back.
        mEditText.addTextChangedListener(this)
        // A null inoutText shows as empty, with a counter of 0/limit.
        val text = itemData.bodyData.inoutText ?: ""
        mEditText.setText(text)
        refreshLimitText(text)
    }

    companion object {
        /**
         * Converted once, through the registered base dependency, when the companion is first
         * used.
         */
        private val DP_6 = FeedbackDepRegistry.baseDep.dp2px(6f)
    }
}

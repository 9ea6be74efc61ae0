/*
 * Custom FrameLayout that shows one mail address as a single styled line: the display name, then
 * the address, each part with its own span. Text appearance styles come from XML attributes at
 * construction and can be replaced through setters. setAddress and each setter rebuild the line
 * through updateText, which writes it into nameView. A long press on the item supplies the raw
 * address as the copy text.
 */
package com.example.yourapp

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.longclick.CopyTextLongClickListener
import app.util2.ViewUtils2
import app.util6.MailUtils
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.StyleableIds

/**
 * 用于显示邮件地址的显示名称与地址
 */
class MailAddressDetailItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * -1 means no style resource. It is also the attribute default, so updateText can test for it.
     */
    private var nameStyle: Int = -1
    private var emailStyle: Int = -1
    /**
     * May be null if the inflated layout lacks the view; updateText then builds the span but shows
     * nothing.
     */
    private var nameView: MailNameTextView? = null

    private var displayName: String? = null
    private var email: String? = null

    init {

        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.MailAddressDetailItem)
        nameStyle = typedArray.getResourceId(StyleableIds.nameStyleAttr, -1)
        emailStyle = typedArray.getResourceId(StyleableIds.emailStyleAttr, -1)

        LayoutInflater.from(context).inflate(LayoutIds2.layoutMailAddressDetail, this)
        nameView = ViewUtils2.findView(this, ResourceIds.mailNameView)
        // The TypedArray is recycled only after both style ids have been read.
        typedArray.recycle()

        initLongClickListener()
    }

    private fun updateText() {
        val title = this.displayName
        val subTitle = this.email
        val span = SpannableStringBuilder()
        if (!title.isNullOrEmpty()) {
            val start = span.length
            span.append(title)
            if (nameStyle != -1) {
                span.setSpan(TextAppearanceSpan(context, nameStyle), start, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (!subTitle.isNullOrEmpty()) {
            // The separating space is added only when a name precedes, so an address shown alone
            // has no leading space.
            if (span.isNotEmpty()) {
                span.append(' ')
            }
            val start = span.length
            span.append(subTitle)
            val sp = if (emailStyle != -1) {
                TextAppearanceSpan(context, emailStyle)
            } else {
                // Without an email style, the address is still tinted with the secondary color,
                // while a name without a style gets no span at all.
                ForegroundColorSpan(ContextCompat.getColor(context, ColorRes2.colorSecondary))
            }
            span.setSpan(sp, start, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        nameView?.text = span
    }

    fun setAddress(name: String?, address: String?) {
        // The shown name comes from MailUtils using both values, and the raw address is kept
        // separately for display and copying.
        this.displayName = MailUtils.getDisplayName(address, name)
        this.email = address


        updateText()
    }


    /**
     * Takes a style resource id; -1 drops the custom appearance and returns the address to the
     * secondary-color tint.
     */
    fun setEmailViewStyle(emailStyle: Int) {
        this.emailStyle = emailStyle
        updateText()
    }

    /**
     * Takes a style resource id; -1 leaves the name unstyled on the next rebuild.
     */
    fun setNameViewStyle(nameStyle: Int) {
        this.nameStyle = nameStyle
        updateText()
    }


    private fun initLongClickListener() {
        this.setOnLongClickListener(object : CopyTextLongClickListener() {
            override fun getCopyText(): CharSequence? {
                // A null or empty address gives null instead of an empty copy text.
                return if (TextUtils.isEmpty(email)) {
                    null
                } else {
                    email
                }
            }
        })
    }
}

/*
 * Builds and shows an anchored dropdown for choosing a translation language, widened to fit its
 * widest row. The static factory assembles a title row, up to five language rows, and "more",
 * settings and close rows. It wraps them in a TranslateAdapter and sends each click to the
 * callback according to the clicked item's tag. The overridden setAdapter measures every row so
 * the popup is never narrower than a dimension-resource minimum. The overridden show then clears
 * the list's dividers, so the adapter must be set before show is called.
 */
package com.alibaba.alimei.ui.library.widget.translate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.appcompat.R
import androidx.appcompat.widget.ListPopupWindow
import app.account.util.AccountNameUtils
import app.menu.MenuItem2
import app.resource.DimenRes
import app.resource.StyleRes2
import app.webview.StringResources
import com.alibaba.alimei.sdk.model.SupportLanguageModel

class CMailTranslateToolWindow @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListPopupWindow(context, attrs, R.attr.listPopupWindowStyle, StyleRes2.translatePopupStyle) {

    companion object {
        @JvmStatic
        fun createTranslateToolWindow(
            context: Context,
            languageModels: List<SupportLanguageModel>,
            translatedTo: String?,
            accountName: String,
            anchor: View,
            callback: TranslateToolView.TranslateToolCallback
        ): ListPopupWindow {
            val popupWindow = CMailTranslateToolWindow(context)
            val accountLang = AccountNameUtils.getDefaultTargetLanguage(accountName)
            // An empty or null translatedTo falls back to the account's default. For example,
            // translatedTo = null with an account default of "en" gives "en".
            val defaultLang = if (translatedTo.isNullOrEmpty()) accountLang else translatedTo

            // The first four languages, plus the current one if it is not among them
            val popularLanguages = languageModels.take(4).toMutableList()
            val translatedLang = languageModels.find { it.language == defaultLang }
            // With six models and the sixth as the default, the list gets five language rows. If
            // the default is already among the first four, or matches no model, only the first
            // four (or fewer) are shown.
            if (popularLanguages.none { it.language == defaultLang } && translatedLang != null) {
                popularLanguages.add(translatedLang)
            }

            val menuItems = popularLanguages.map { language ->
                MenuItem2.ofTitle(83, language.name).apply {
                    // The click handler treats any tag other than the three action tags as a
                    // language code and passes it to onLanguageSelected.
                    tag = language.language
                }
            }

            // The title gets no tag, so clicking it reaches the null branch and the popup stays
            // open.
            val translateTitle = MenuItem2.ofTitle(80, context.getString(StringResources.translate))
            val moreOption = MenuItem2.ofTitle(12, context.getString(StringResources.moreLanguages)).apply {
                tag = "more"
            }
            val settingsItem = MenuItem2.ofIconTitleEnabled(
                69,
                StringResources.settingsIcon,
                context.getString(StringResources.translateSettings),
                true
            ).apply {
                tag = "settings"
            }
            val closeItem = MenuItem2.ofIconTitleEnabled(
                84,
                StringResources.closeIcon,
                context.getString(StringResources.closeTranslation),
                true
            ).apply {
                tag = "close"
            }

            val allItems = mutableListOf(translateTitle).apply {
                addAll(menuItems)
                add(moreOption)
                add(settingsItem)
                add(closeItem)
            }

            // The adapter is set before show so that the overridden setAdapter can measure the
            // rows and fix the popup width.
            val adapter = TranslateAdapter(context, allItems)
            popupWindow.apply {
                setAdapter(adapter)
                setAnchorView(anchor)
                setOnItemClickListener { parent, view, position, id ->
                    val menuItem = adapter.getItem(position)
                    // Items without a tag give null here, which selects the no-op branch.
                    val tag = menuItem.tag?.toString()

                    when (tag) {
                        "settings" -> {
                            callback.onOpenSettings(accountName)
                            popupWindow.dismiss()
                        }
                        "close" -> {
                            callback.onDisable(accountName)
                            popupWindow.dismiss()
                        }
                        "more" -> {
                            callback.onAttach()
                            popupWindow.dismiss()
                        }
                        null -> { /* do nothing */ }
                        else -> {
                            callback.onLanguageSelected(tag)
                            popupWindow.dismiss()
                        }
                    }
                }
                // show runs last, once the adapter, anchor and click listener are all in place.
                show()
            }
            return popupWindow
        }
    }

    /**
     * Returns the largest measured row width, or 0 for a null or empty adapter. A row view is
     * reused only while the view type stays the same, so one layout is never recycled into
     * another. A single FrameLayout acts as the parent for getView.
     */
    private fun measureContentWidth(adapter: ListAdapter?): Int {
        var width = 0
        if (adapter != null) {
            // UNSPECIFIED specs let each row report its natural size, with no limit from the
            // screen or the anchor.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val count = adapter.count
            var parent: FrameLayout? = null
            var view: View? = null
            var type = 0
            for (i in 0 until count) {
                val positionType = adapter.getItemViewType(i)
                if (positionType != type) {
                    type = positionType
                    view = null
                }
                if (parent == null) {
                    parent = FrameLayout(context)
                }
                view = adapter.getView(i, view, parent)
                view.measure(widthSpec, heightSpec)
                width = maxOf(width, view.measuredWidth)
            }
        }
        return width
    }

    override fun setAdapter(adapter: ListAdapter?) {
        super.setAdapter(adapter)
        val minWidth = context.resources.getDimension(DimenRes.translatePopupMinWidth).toInt()
        val contentWidth = measureContentWidth(adapter)
        // The larger of the two widths wins. For example, a 200px minimum and a 150px content
        // width give a popup width of 200px.
        setContentWidth(if (minWidth > contentWidth) minWidth else contentWidth)
    }

    override fun show() {
        super.show()
        listView?.apply {
            // Dividers are removed only after super.show, because the list view exists from then
            // on. The safe call skips this step if there is no list.
            setDivider(null)
        }
    }
}

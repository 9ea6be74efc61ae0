/*
 * Lets the user pick the app theme from a checked list. initView finds the list, and initData
 * wires its clicks. onActivityCreated then loads the option labels, builds the adapter and marks
 * the label of the current theme. A tap records the tapped label as selectedMode and maps the row
 * position to a theme key "light", "dark" or "default" for applyTheme. That stores the key through
 * ThemeHelper and then either recreates the activity or redraws the list. listView is set only in
 * initView; the later steps reach it through null-safe calls, so they do nothing if it is still
 * null.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import app.adapter.SimpleAdapter
import app.res2.ArrayIds
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds
import com.alibaba.alimei.settinginterface.library.impl.fragment.base.SettingBaseFragment
import com.alibaba.mail.base.component.listview.CommonListView
import com.alibaba.mail.base.darkmode.ThemeHelper
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.adapter.holder.ViewHolder

class AppearanceSettingFragment : SettingBaseFragment() {

    companion object Companion {
        private var `$ipChange`: IpChange? = null

        /**
         * The row position alone decides the key: 0 → "light", 1 → "dark", 2 → "default". Any
         * other position changes the checked label but applies no theme.
         */
        private fun onOptionSelected(fragment: AppearanceSettingFragment, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (AndroidInstantRuntime.support(`$ipChange`, "528420858")) {
                `$ipChange`!!.`ipc$dispatch`("528420858", arrayOf<Any?>(fragment, parent, view, position, id))
                return
            }

            // With no adapter, the tap is ignored entirely, and selectedMode is left unchanged.
            fragment.adapter?.let { adapter ->
                fragment.selectedMode = adapter.getItemAt(position)

                when (position) {
                    0 -> fragment.applyTheme("light")
                    1 -> fragment.applyTheme("dark")
                    2 -> fragment.applyTheme("default")
                }
            }
        }
    }

    private var listView: CommonListView? = null
    private var adapter: ThemeModeAdapter? = null
    private var options: List<String>? = null
    /**
     * Holds a display label rather than a theme key, since bindViewHolder compares row labels
     * against it.
     */
    private var selectedMode: String? = null

    override fun getLayoutId(): Int {
        return if (AndroidInstantRuntime.support(`$ipChange`, "-1805183124")) {
            `$ipChange`!!.`ipc$dispatch`("-1805183124", arrayOf<Any?>(this)) as Int
        } else LayoutIds.appearanceSetting

    }

    override fun initView(rootView: View?) {
        if (AndroidInstantRuntime.support(`$ipChange`, "467428915")) {
            `$ipChange`!!.`ipc$dispatch`("467428915", arrayOf<Any?>(this, rootView))
            return
        }

        // A null root leaves listView null, so the later setup calls do nothing.
        rootView ?: return

        listView = findViewIn(rootView, ViewIds.listView) as CommonListView
    }

    override fun initData() {
        if (AndroidInstantRuntime.support(`$ipChange`, "-2115945392")) {
            `$ipChange`!!.`ipc$dispatch`("-2115945392", arrayOf<Any?>(this))
            return
        }

        // The click is routed to the companion helper with this fragment passed explicitly.
        listView?.setOnItemClickListener { parent, view, position, id ->
            onOptionSelected(
                this, parent, view,
                position, id
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (AndroidInstantRuntime.support(`$ipChange`, "-1597256456")) {
            `$ipChange`!!.`ipc$dispatch`("-1597256456", arrayOf<Any?>(this, savedInstanceState))
            return
        }

        super.onActivityCreated(savedInstanceState)

        // The list is a fixed set of options, so paging and pull-to-refresh are turned off.
        listView?.setFooterEnabled(false)
        listView?.setRefreshEnabled(false)

        loadOptions()
    }

    private fun loadOptions() {
        if (AndroidInstantRuntime.support(`$ipChange`, "964166938")) {
            `$ipChange`!!.`ipc$dispatch`("964166938", arrayOf<Any?>(this))
            return
        }

        // Which label array is loaded depends only on ThemeHelper.supportsDarkMode().
        options = if (ThemeHelper.supportsDarkMode()) {
            mutableListOf(*resources.getStringArray(ArrayIds.settingDarkmode))
        } else {
            mutableListOf(*resources.getStringArray(ArrayIds.settingDarkmodeBelowAndroidQ))
        }
        // The adapter needs the activity as its Context; without one it stays null, the list gets
        // no adapter, and taps are ignored.
        adapter = activity?.let { ThemeModeAdapter(it) }
        adapter?.setItems(options)

        // The stored key is turned into its label so that the matching row is checked. An unknown
        // key leaves selectedMode as it was, null on first load, so no row is checked. The label
        // strings must equal the array entries for a check to appear.
        when (ThemeHelper.getCurrentTheme()) {
            "default" -> {
                selectedMode = resources.getString(StringIds.themeDefault)
            }
            "dark" -> {
                selectedMode = resources.getString(StringIds.themeDark)
            }
            "light" -> {
                selectedMode = resources.getString(StringIds.themeLight)
            }
        }

        // The adapter is attached after selectedMode is set, so the very first bind already shows
        // the check.
        listView?.setAdapter(adapter)
    }

    private fun applyTheme(theme: String?) {
        if (AndroidInstantRuntime.support(`$ipChange`, "123559656")) {
            `$ipChange`!!.`ipc$dispatch`("123559656", arrayOf<Any?>(this, theme))
            return
        }

        // Both the raw key and the resolved theme are read before setTheme, so they can be
        // compared with the values afterwards.
        val oldTheme = ThemeHelper.getCurrentTheme()
        val oldResolvedTheme = ThemeHelper.getResolvedTheme()
        // A null key or a re-tap of the current key changes nothing and causes no redraw.
        if (theme == null || theme == oldTheme) {
            return
        }

        ThemeHelper.setTheme(theme)

        // Only a change in the resolved theme recreates the activity. For example, if "default"
        // resolves to the same theme as the current "light", only the list is redrawn, which moves
        // the check.
        if (!TextUtils.equals(oldResolvedTheme, ThemeHelper.getResolvedTheme())) {
            activity?.recreate()
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun isActionBarOverlay(): Boolean {
        return if (AndroidInstantRuntime.support(`$ipChange`, "1662575210")) {
            `$ipChange`!!.`ipc$dispatch`("1662575210", arrayOf<Any?>(this)) as Boolean
        } else false

    }

    /**
     * An inner class, so that binding can read the fragment's selectedMode; the default row layout
     * matches the adapter in the settings list.
     */
    inner class ThemeModeAdapter constructor(
        context: Context,
        layoutId: Int = LayoutIds.checkItem
    ): SimpleAdapter<String>(context, layoutId) {
        override fun bindViewHolder(itemViewHolder: ViewHolder?, mode: String?) {
            if (AndroidInstantRuntime.support(`$ipChange`, "900082865")) {
                `$ipChange`!!.`ipc$dispatch`("900082865", arrayOf<Any?>(this, itemViewHolder, mode))
                return
            }

            mode ?: return

            itemViewHolder?.run {
                setText(ViewIds.itemTitle, mode)

                // TextUtils.equals treats null safely. Rows with equal labels would all be
                // checked.
                val isSelected = TextUtils.equals(mode, this@AppearanceSettingFragment.selectedMode)
                setVisibility(ViewIds.checkIcon, if (isSelected) View.VISIBLE else View.GONE)
            }
        }
    }

}

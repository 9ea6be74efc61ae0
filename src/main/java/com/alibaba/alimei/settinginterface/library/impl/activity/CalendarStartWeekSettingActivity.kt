/*
 * Lets the user choose the weekday the calendar week starts on from a single-choice list of
 * weekday names. onCreate sets the layout, then sets up the action bar, views, listeners and list
 * in that order, because the later steps use the list view found in findViews. Row positions and
 * stored days differ by one. A tap saves the day, returns it to the caller and closes the screen.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface
import com.alibaba.mail.base.component.listview.CommonListView

import app.context2.ArtifactRegistry
import app.res2.ArrayIds
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds

import account.list.VisibilityBindAdapter

class CalendarStartWeekSettingActivity : BaseSettingActivity() {

    /**
     * 日期列表
     */
    private var listView: CommonListView? = null

    /**
     * 日期列表项的适配器
     */
    private var adapter: VisibilityBindAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.commonListPage)
        // 初始化ActionBar
        initActionBar()
        // 查找视图
        findViews()
        // 绑定监听
        bindListeners()
        // 设置日历显示列表
        setupWeekList()
    }

    private fun initActionBar() {
        setLeftButton(StringIds.back)
        setTitle(StringIds.calendarStartWeekTitle)
    }

    private fun findViews() {
        listView = retrieveView(ViewIds.listView)
    }

    private fun bindListeners() {
        val activity = this
        setLeftClickListener { activity.onBackPressed() }

        listView?.setOnItemClickListener { parent, view, position, id->
            val startDayOfWeek = position + 1
            AliMailCalendarInterface.getInteraceImpl().saveStartDayOfWeek(ArtifactRegistry.getContext(), startDayOfWeek)
            val data = Intent()
            // The caller receives the same one-based day under the key data, together with
            // RESULT_OK.
            data.putExtra("data", startDayOfWeek)
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
    }

    private fun setupWeekList() {
        listView?.setRefreshEnabled(false)
        listView?.setFooterEnabled(false)
        // 初始化列表适配器
        val weekAdapter = VisibilityBindAdapter(ArtifactRegistry.getContext(), LayoutIds.singleChoiceItem)
        adapter = weekAdapter
        listView?.setAdapter(weekAdapter)
        adapter?.setItems(resources.getStringArray(ArrayIds.alm_week_day).toList())

        val startDayOfWeek = AliMailCalendarInterface.getInteraceImpl().getStartDayOfWeek(this)
        // Maps the stored one-based day back to a row, e.g. 3 gives row 2; zero or a negative
        // value falls back to row 0.
        val sel = if (startDayOfWeek > 0) startDayOfWeek - 1 else 0
        adapter?.setVisibilityState(sel)
    }

}

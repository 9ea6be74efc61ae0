/*
 * Shows a fixed list of mail feature entries and opens a tapped entry's page through the H5
 * interface. onCreate sets the layout, then sets up the action bar, finds the list, attaches the
 * click handlers and fills the adapter from ReleaseNotes.entries. The click handler reads rows
 * back from the adapter kept in mFeaturesAdapter, so both steps depend on that field.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity

import android.os.Bundle

import com.alibaba.alimei.h5interface.library.AliMailH5Interface
import com.alibaba.mail.base.component.listview.CommonListView

import app.feature.ReleaseNotes
import app.page.H5PageItem
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds

import account.list.ContactItemAdapter

class MailFeaturesActivity: BaseSettingActivity() {

    /**
     * 邮箱功能列表
     */
    private var mLvFeatures: CommonListView? = null

    /**
     * 功能列表的适配器
     */
    private var mFeaturesAdapter: ContactItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.commonListPage)
        // 初始化ActionBar
        initActionBar()
        // 查找视图
        findViews()
        // 绑定监听器
        bindListeners()
        // 设置功能列表
        setupFeatureList()
    }

    /**
     * init action bar
     */
    private fun initActionBar() {
        setLeftButton(StringIds.back)
        setTitle(StringIds.mailFeaturesTitle)
    }

    /**
     * find views by id
     */
    private fun findViews() {
        mLvFeatures = retrieveView(ViewIds.listView)
    }

    /**
     * set back and feature list item click listeners
     */
    private fun bindListeners() {
        val activity = this
        setLeftClickListener { activity.onBackPressed() }
        // The handler looks the item up only when a row is tapped, so attaching it before the
        // adapter exists is fine.
        mLvFeatures?.setOnItemClickListener { _, _, position, _ ->
            val item = (mFeaturesAdapter?.getItemAt(position) as? H5PageItem)
            if (item != null) {
                AliMailH5Interface.getInterfaceImpl().nav2H5Page(activity, item.url)
            }
        }
    }

    /**
     * set feature list
     */
    private fun setupFeatureList() {

        // Pull-to-refresh and the footer are both switched off for this list.
        mLvFeatures?.setRefreshEnabled(false)
        mLvFeatures?.setFooterEnabled(false)

        // 初始化列表适配器
        val featuresAdapter = ContactItemAdapter(this, LayoutIds.mailFeatureItem)
        mFeaturesAdapter = featuresAdapter
        mLvFeatures?.setAdapter(featuresAdapter)
        mFeaturesAdapter?.setItems(ReleaseNotes.entries)
    }
}

/*
 * Shows a single-choice list of reply/forward subject prefix options taken from a string array,
 * with the stored position preselected. Leaving the screen by the back button or the system back
 * writes the selected position back to the setting API and returns it as the "data" extra with
 * RESULT_OK.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.account4.MailFacade
import app.log4.Logger2
import app.res2.ArrayIds
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds
import com.alibaba.alimei.mail.widget.recyclerview.layout.LinearLayoutManagerCompact
import com.alibaba.alimei.settinginterface.library.impl.adapter.MailReFwSettingAdapter

class MailReFwSettingActivity: BaseSettingActivity() {

    companion object

    private var recyclerView: RecyclerView? = null

    private var adapter: MailReFwSettingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.mailReFwSetting)

        // initRecyclerView must run before initData, because it creates the adapter that initData
        // fills; run in the other order, the adapter?. calls do nothing.
        initRecyclerView()
        initActionBar()
        initData()
    }

    private fun initActionBar() {
        setLeftButton(StringIds.back)
        setTitle(StringIds.reFwSettingTitle)
        // Routing the back button through onBackPressed ensures both exits save the selection and
        // set the result.
        setLeftClickListener {
            onBackPressed()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        val data = resources.getStringArray(ArrayIds.reFwSubjectSettings)
        adapter?.setData(data.toList())
        val selectPos = MailFacade.getSettingApi().reFwSubjectPrefixPosition
        Logger2.warn("MailReFwSettingActivity", "[initData] selectPos: $selectPos")
        // A negative stored position falls back to the first option, so one item is always
        // selected.
        adapter?.setSelectedPosition(if(selectPos >= 0) selectPos else 0)
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        recyclerView = retrieveView(ViewIds.reFwRecyclerView) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManagerCompact(this)
        adapter = MailReFwSettingAdapter(this)
        recyclerView?.adapter = adapter
    }

    override fun isFinishActivity(): Boolean {
        return false;
    }

    override fun onBackPressed() {
        // Without an adapter, only a log line is written: nothing is saved, no result is set, and
        // the screen still closes.
        adapter?.let {
            val pos = it.getSelectedPosition()
            Logger2.warn("MailReFwSettingActivity", "[onBackPressed] setMailReOrFwSettingPosition: $pos")
            MailFacade.getSettingApi().reFwSubjectPrefixPosition = pos
            val intent = Intent()
            // The caller reads the chosen position under the "data" key, and it equals the value
            // just written to reFwSubjectPrefixPosition.
            intent.putExtra("data", pos)
            setResult(Activity.RESULT_OK, intent)
        } ?: Logger2.verbose("MailReFwSettingActivity", "[onBackPressed] fail")
        super.onBackPressed()
    }
}

/*
 * Lets the user pick what one swipe slot of a mail list item does, out of five options including
 * no action. The slot comes from the Intent's action extra and the current option from
 * action_value; if either is negative, onCreate finishes at once. Otherwise it sets up the title,
 * views, list and items in that order. Tapping a row only moves selectedItem and redraws the check
 * marks. The choice is saved in onDestroy, which treats the stored setting as two 16-bit halves
 * and replaces only the half picked by actionType. The inner adapter reads selectedItem directly,
 * so the selection state lives in the activity.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.alibaba.mail.base.component.listview.CommonListView
import com.alibaba.mail.base.ThrottledClickListener

import app.account4.MailFacade
import app.adapter.SimpleAdapter
import app.adapter.holder.ViewHolder
import item.SwipActionItem
import app.log4.Logger2
import app.res2.LayoutIds
import app.res2.StringIds
import app.res2.ViewIds

class MailListSwipActionSettingActivity : BaseSettingActivity() {

    /**
     * 功能说明Text
     */
    private var summaryTextView: TextView? = null

    /**
     * 列表滑动动作选项列表
     */
    private var listView: CommonListView? = null

    /**
     * 滑动动作类型
     */
    private var actionType = -1

    /**
     * 滑动动作对应的选项
     */
    private var actionValue = 16384

    /**
     * Row that is currently checked; it stays null when action_value matches no option, and then
     * nothing is saved on exit.
     */
    private var selectedItem: SwipActionItem? = null

    /**
     * 滑动选项列表
     */
    private val actionItems = mutableListOf<SwipActionItem>()

    /**
     * 动作选项适配器
     */
    private val adapter = SwipActionAdapter(this)

    private fun initActionBar() {
        setLeftButton(StringIds.back)
        setTitle(
            getString(if (isMoveAction()) StringIds.moveSwipeActionTitle else StringIds.swipeActionTitle)
        )
        val viewClickListener = object: ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                finish()
            }
        }
        setLeftClickListener(viewClickListener)
    }

    /**
     * 从Intent中读取参数信息
     */
    private fun readIntentExtras(): Boolean {
        // A missing Intent or extra gives -1, which makes this method return false.
        actionType = intent?.getIntExtra("action", -1) ?: -1
        actionValue = intent?.getIntExtra(
            "action_value",
            16384
        ) ?: 16384

        // Both values must be non-negative; false makes onCreate finish before any view is set up.
        return actionType >= 0 && actionValue >= 0
    }

    private fun findViews() {
        summaryTextView = retrieveView(ViewIds.summaryText)
        listView = retrieveView(ViewIds.listView)
    }

    private fun setupListView() {
        listView?.setFooterEnabled(false)
        listView?.setRefreshEnabled(false)
        listView?.setOnItemClickListener { adapterView, view, position, id ->
            selectedItem = actionItems[position]
            adapter.notifyDataSetChanged()
        }
    }

    private fun setupItems() {
        val noActionDisplay = getString(StringIds.alm_no_action)
        val readDisplay = getString(StringIds.alm_mail_token_read_unread)
        val deleteDisplay = getString(StringIds.delete_action)
        val followDisplay = getString(StringIds.alm_mail_follow)
        val moveDisplay = getString(StringIds.alm_mail_move_des)

        summaryTextView?.text = getString(if (isMoveAction()) StringIds.moveSwipeActionSummary else StringIds.swipeActionSummary)

        val itemNone = SwipActionItem(
            noActionDisplay, 0, 16384
        )
        val itemMarkReadUnread = SwipActionItem(
            readDisplay, 1, 1
        )
        val itemDelete = SwipActionItem(
            deleteDisplay, 2, 2
        )
        val itemMarkFollow = SwipActionItem(
            followDisplay, 3, 4
        )
        val itemMove = SwipActionItem(moveDisplay, 4, 8)
        actionItems.add(itemNone)
        actionItems.add(itemMarkReadUnread)
        actionItems.add(itemDelete)
        actionItems.add(itemMarkFollow)
        actionItems.add(itemMove)

        // Picks the option built with the incoming action_value, e.g. 4 selects the follow item;
        // an unknown value leaves no row checked.
        selectedItem =  when (actionValue) {
            16384 -> {
                itemNone
            }
            1 -> {
                itemMarkReadUnread
            }
            2 -> {
                itemDelete
            }
            4 -> {
                itemMarkFollow
            }
            8 -> {
                itemMove
            }
            else -> {
                null
            }
        }
        // The adapter is attached after selectedItem is set, so the first bind already shows the
        // right check mark.
        listView?.setAdapter(adapter)
        adapter.setItems(actionItems)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.swipeActionSetting)
        if (!readIntentExtras()) {
            finish()
            return
        }
        initActionBar()
        findViews()
        setupListView()
        setupItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The choice is saved when the screen is destroyed, not on tap, so any way of leaving
        // keeps the last checked row. If onCreate bailed out early, selectedItem is still null and
        // nothing is written.
        val curItem = selectedItem
        if (curItem == null) {
            Logger2.verbose("MailListSwipActionSettingActivity", "mCurItem null so cannot save action")
            return
        }

        val curAction = MailFacade.getSettingApi()?.queryMailItemSwipAction()
            ?: return

        // The low 16 bits are replaced for actionType 4 and the high 16 bits for actionType 8.
        var left = curAction.toInt() and 0xffff
        var extra = curAction.toInt().shr(16) and 0xffff

        when (actionType) {
            4 -> {
                left = curItem.value
            }
            8 -> {
                extra = curItem.value
            }
        }

        // Example: stored 0x00040002 with actionType 8 and the delete row (value 2) gives extra 2,
        // left 2, result 0x00020002. Any other actionType writes back the unchanged value.
        val result = (extra shl 16) or left
        MailFacade.getSettingApi()?.updateMailItemSwipAction(result, null)
    }

    private fun isMoveAction(): Boolean {
        // Type 8 switches the title and summary text to their move variants.
        return actionType == 8
    }

    /**
     * 动作选项适配器
     */
    inner class SwipActionAdapter(context: Context, layoutId: Int = LayoutIds.singleChoiceItem) : SimpleAdapter<SwipActionItem>(context, layoutId) {

        /**
         * The check mark follows selectedItem, compared by display name rather than by object.
         */
        override fun bindViewHolder(holder: ViewHolder?, item: SwipActionItem?) {
            item ?: return
            holder?.run {
                setText(ViewIds.itemName, item.name)
                setVisibility(ViewIds.itemChecked, if (TextUtils.equals(item.name , selectedItem?.name)) View.VISIBLE else View.GONE )
            }
        }
    }
}

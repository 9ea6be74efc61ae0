/*
 * Shows the user's accounts in a vertical list that can be reordered by dragging, and saves the
 * new order when the right action-bar button is pressed. onCreate wires the layout, adapter, drag
 * handling and action bar, then creates the presenter. The presenter delivers accounts through
 * AccountListCallback into the adapter. Drags begin from the adapter's drag listener,
 * ItemTouchHelper reports each move, and the adapter reorders its own list. The right button
 * passes that list to the presenter before closing, and onDestroy releases the presenter and the
 * drag listener.
 */
package com.alibaba.alimei.ui.library.activity

import app.account.callback.MailAccountSortPresenter
import app.account.callback.MailAccountSortPresenterImpl
import app.account.callback.MailAccountSortView
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.mail.widget.recyclerview.layout.LinearLayoutManagerCompact
import com.alibaba.alimei.ui.library.ColorRes2
import com.alibaba.alimei.ui.library.LayoutIds2
import com.alibaba.alimei.ui.library.ResourceDrawables
import com.alibaba.alimei.ui.library.ResourceIds
import com.alibaba.alimei.ui.library.UiResourceIds
import com.alibaba.alimei.ui.library.adapter.MailAccountSortRecyclerAdapter
import com.alibaba.mail.base.activity.base.BaseActivity
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder
import app.util2.ViewUtils2

class MailAccountSortActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null

    private var adapter: MailAccountSortRecyclerAdapter? = null

    private var presenter: MailAccountSortPresenter? = null

    override fun isEnableActionBar(): Boolean {
        return true
    }

    /**
     * The presenter's view of this screen; each delivered list fully replaces the adapter's data,
     * and nothing happens if the adapter is not yet created.
     */
    inner class AccountListCallback : MailAccountSortView {
        override fun showSortedAccounts(accounts: List<UserAccountModel>?) {
            adapter?.replaceData(accounts)
        }

        override val isActive: Boolean
            //是否存活是由activity决定
            get() = !ViewUtils2.isActivityFinished(this@MailAccountSortActivity)
    }

    /**
     * init actionbar
     */
    private fun initActionBar() {
        setLeftButton(UiResourceIds.leftButtonText)
        setLeftClickListener { onLeftButtonClick(it) }
        //change title
        setTitle(UiResourceIds.sortTitle)

        enableRightButton(true)
        showRightButton(true)
        setRightButton(resources.getString(UiResourceIds.rightButtonText))
        setRightClickListener { onRightButtonClick(it) }
    }

    /**
     * The order is read from the adapter at click time, so it reflects every moveItem applied
     * during drags; the screen closes right after the call.
     */
    private fun onRightButtonClick(v: View) {
        presenter?.updateSortOrder(adapter?.getDataList())
        onBackPressed()
    }

    /**
     * Allows only vertical dragging; swipe flags are zero, so onSwiped never has work to do.
     */
    inner class SortCallback : ItemTouchHelper.Callback() {
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            //restore background color to default here.
            viewHolder.itemView.setBackgroundResource(ResourceDrawables.sortItemBackground)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Highlights the row as soon as a drag starts; on release the state goes back to idle
            // and clearView restores the default background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                viewHolder.itemView?.let {
                    val normalColor = resources.getColor(ColorRes2.selectedItemColor)
                    it.setBackgroundColor(normalColor)
                }
            }
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        /**
         * Called once per row crossed, with layout positions; dragging the first row below the
         * second calls moveItem(0, 1), and returning true tells ItemTouchHelper the move was
         * applied.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            adapter?.moveItem(viewHolder.layoutPosition, target.layoutPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    /**
     * Must run after the adapter is created; otherwise the drag listener is never set and touching
     * a handle starts no drag.
     */
    private fun initDragSort() {
        val callback = SortCallback()
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
        adapter?.setDragListener(object : MailAccountSortRecyclerAdapter.OnDragStartListener {
            override fun onDragStart(viewHolder: ViewHelperHolder?) {
                touchHelper.startDrag(viewHolder!!)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds2.accountSortActivity)
        recyclerView = retrieveView(ResourceIds.recyclerView) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManagerCompact(this, RecyclerView.VERTICAL, false)

        adapter = MailAccountSortRecyclerAdapter(this)
        recyclerView?.adapter = adapter

        initDragSort()
        initActionBar()

        // Created after the adapter exists, so the first showSortedAccounts call has a list to
        // fill.
        presenter = MailAccountSortPresenterImpl(AccountListCallback())
        presenter?.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        // Clearing the listener drops the adapter's reference to this screen's touch helper.
        adapter?.setDragListener(null)
    }

    /**
     * Leaves without calling updateSortOrder, so unsaved drags are discarded.
     */
    private fun onLeftButtonClick(v: View) {
        onBackPressed()
    }
}

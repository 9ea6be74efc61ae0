/*
 * Builds and runs the content of a feedback bottom sheet. It styles the title, the reduce-show
 * toggle and the submit/cancel buttons, fills a two-column grid of feedback items from the session
 * owned by its parent container fragment, and closes that session with a state that matches how
 * the user left. Control runs from onCreateView and onViewCreated, which look up views and
 * register the list with the parent, to onActivityCreated, which caps the list height and calls
 * initViews. Item-selection callbacks arrive only between onResume and onPause, and the keyboard
 * handling is active only between onStart and onStop. Every handler reads mSession and returns
 * quietly when it is null.
 */
package com.alibaba.dingtalk.feedback

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.resources.R

import com.alibaba.dingtalk.feedback.dependency.viewinterface.IconFontCheckboxDelegate
import com.alibaba.dingtalk.feedback.utils.buildCommonParams
import com.alibaba.dingtalk.feedback.utils.RuntimeCheck
import com.alibaba.dingtalk.feedback.utils.StatisticUtils
import com.alibaba.dingtalk.feedback.utils.ToastUtils
import com.alibaba.dingtalk.feedback.widget.MaxHeightRecyclerView
import com.alibaba.dingtalk.feedback.widget.dialog.AbstractFixedThemeBottomSheetDialogContainerFragment

import kotlin.math.ceil

/**
 * 弹框Fragment。
 */
class FeedbackDialogFragment : Fragment(), IFeedbackDataCenter.OnItemSelectedListener, View.OnClickListener {

    companion object {
        private const val TAG = "FeedbackDialogFragment"

        const val KEY_FEEDBACK_ID = "feedback_id"

        /**
         * Computed once, when the companion object is first used, so FeedbackDepRegistry.baseDep
         * must already be set by then.
         */
        private val DP_1 = FeedbackDepRegistry.baseDep.dp2px(1f)
        private val DP_8 = FeedbackDepRegistry.baseDep.dp2px(8f)
    }

    /**
     * Resolved on first access from the parent fragment. Because lazy caches the result, a null
     * session stays null for this fragment's whole life, and every guarded handler then does
     * nothing.
     */
    private val mSession by lazy {
        lazyGetSession()
    }

    /**
     * Assigned in findViews during onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Assigned only in initViews, after an activity and a session have been found.
     */
    private lateinit var mRecyclerAdapter: FeedbackContentRecyclerAdapter

    private var mCloseBg: View? = null
    private var mCloseIcon: View? = null

    /**
     * Created in initViews; until then the safe calls in onStart and onStop do nothing.
     */
    private var mKeyboardManager: ForceContentNotExceedScreenTopKeyboardManager? = null

    /**
     * Makes the expose event in onResume commit only once per fragment instance, although onResume
     * runs each time the fragment returns to the foreground.
     */
    private var mFirstResume = true

    private var mPositionFixedTitle: TextView? = null

    private var mReduceShowCheckBox: IconFontCheckboxDelegate? = null
    private var mReduceShowHintText: TextView? = null
    private var mReduceShowClickArea: View? = null

    private var mTvSubmit: TextView? = null
    private var mTvCancel: TextView? = null

    private fun findViews(view: View) {
        // The !! makes a layout without this id fail here at once, instead of later at first use.
        mRecyclerView = view.findViewById<RecyclerView>(R.id.list_feedback_item)!!

        val roundFillContainer = view.findViewById<FrameLayout>(R.id.round_fill_container)!!
        mCloseBg = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context).apply {
            gravity = Gravity.CENTER
            text = FeedbackDepRegistry.resourceDep.roundFillText
            setTextColor(FeedbackDepRegistry.resourceDep.stampColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        }.also {
            roundFillContainer.addView(it)
        }
        // Sends taps on the filled round icon to onClick, which closes the session.
        roundFillContainer.setOnClickListener(this)
        val closeContainer = view.findViewById<FrameLayout>(R.id.close_container)!!
        mCloseIcon = FeedbackDepRegistry.viewDep.createIconFontTextView(view.context).apply {
            gravity = Gravity.CENTER
            text = FeedbackDepRegistry.resourceDep.closeText
            setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }.also {
            closeContainer.addView(it)
        }

        // These three use nullable lookups, so a layout without them leaves the reduce-show
        // feature inert instead of crashing.
        mReduceShowClickArea = view.findViewById(R.id.reduce_show_click_area)
        mReduceShowCheckBox = view.findViewById(R.id.reduce_show_checkbox)
        mReduceShowHintText = view.findViewById<TextView>(R.id.reduce_show_hint)!!.apply {
            setTextColor(FeedbackDepRegistry.resourceDep.level3BaseColor)
        }
        mPositionFixedTitle = view.findViewById<TextView>(R.id.position_fixed_title)!!.apply {
            setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
        }

        mTvSubmit = view.findViewById<TextView>(R.id.tv_submit)!!.apply {
            text = FeedbackDepRegistry.resourceDep.submitText
            setTextColor(FeedbackDepRegistry.resourceDep.inverseContentFgColor)
            // Submit is a filled rounded rectangle in the theme color, while cancel below is
            // outlined with a 1dp stroke; both use an 8dp radius.
            background = GradientDrawable().apply {
                setColor(FeedbackDepRegistry.resourceDep.themePrimaryColor)
                cornerRadius = DP_8.toFloat()
            }
        }
        mTvCancel = view.findViewById<TextView>(R.id.tv_cancel)!!.apply {
            setTextColor(FeedbackDepRegistry.resourceDep.level1BaseColor)
            background = GradientDrawable().apply {
                setStroke(DP_1, FeedbackDepRegistry.resourceDep.lineHardColor)
                setColor(FeedbackDepRegistry.resourceDep.white1Color)
                cornerRadius = DP_8.toFloat()
            }
        }
    }

    // 根据交互样式返回可直接提交的结果值
    private fun getBestFeedbackLevel(style: Int?): Int? {
        // Gives the value that submits at once: style 0 gives 1, style 1 or 2 gives 5, and any
        // other style gives null. onItemSelected compares the chosen interaction value against it.
        return when (style) {
            0 -> 1
            1, 2 -> 5
            else -> null
        }
    }

    private fun initViews() {
        // Returning here leaves mRecyclerAdapter unassigned.
        val activity = activity ?: return
        val session = mSession ?: return

        // Style 4 hides the fixed title; every other style shows the configured title.
        if (session.dataCenter.dataConfig.interactionObj.style != 4) {
            mPositionFixedTitle?.text = session.dataCenter.dataConfig.title
            mPositionFixedTitle?.visibility = View.VISIBLE
        } else {
            mPositionFixedTitle?.visibility = View.GONE
        }

        refreshSubmitVisibility()

        mTvSubmit?.setOnClickListener(this)
        mTvCancel?.visibility = View.GONE
        mTvCancel?.setOnClickListener(this)

        // When the configured title is empty, the submit text set in findViews stays.
        if (!TextUtils.isEmpty(session.dataCenter.dataConfig.confirmButtonTitle)) {
            mTvSubmit?.text = session.dataCenter.dataConfig.confirmButtonTitle
        }
        mTvCancel?.text = session.dataCenter.dataConfig.cancelButtonTitle
        // Runs again after the cancel text is set, because refreshSubmitVisibility shows cancel
        // only when that text is non-empty.
        refreshSubmitVisibility()

        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A TagItem takes one of the two spans, so tags sit two per row; every other item
                // fills the full row.
                return if (mRecyclerAdapter.itemList[position] is TagItem) 1 else 2
            }
        }
        mRecyclerView.layoutManager = layoutManager
        mRecyclerAdapter = FeedbackContentRecyclerAdapter(session)
        mRecyclerView.adapter = mRecyclerAdapter
        mRecyclerAdapter.refresh()

        mKeyboardManager =
                ForceContentNotExceedScreenTopKeyboardManager(activity, mRecyclerView as MaxHeightRecyclerView)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrolling = false
            private var thisScrollDy = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any non-idle state (dragging or settling) counts as one scroll gesture whose
                // distance is summed below.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                if (!scrolling) {
                    thisScrollDy = 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (scrolling) {
                    // dy is negative when content moves up, so the sum goes negative. For example,
                    // moves of -30 and -40 give -70, and once its negation reaches twice DP_50 the
                    // keyboard is hidden on each further event until the scroll goes idle.
                    thisScrollDy += dy

                    // 向上滚动高度大于2个item以上就直接收起键盘
                    if (-thisScrollDy >= DP_50 * 2) {
                        view?.let { view ->
                            FeedbackDepRegistry.keyboardDep?.hideKeyboard(activity, view)
                        }
                    }
                } else {
                    thisScrollDy = 0
                }
            }
        })

        refreshReduceShowViews()

        // 因为recycler view 会遮住 close button，所以这里要提前一下。
        mCloseBg?.bringToFront()
        mCloseIcon?.bringToFront()
    }

    private fun lazyGetSession(): FeedbackSession? {
        val parent = parentFragment
        RuntimeCheck.checkCondition(parent != null, "No parent fragment.")
        // A null parent makes the nullable cast yield null, so the function returns null. A parent
        // of another type throws ClassCastException.
        val session = (parent as FeedbackDialogContainerFragment?)?.mSession
        RuntimeCheck.checkCondition(session != null, "Parent has no session.")
        return session
    }

    private fun refreshReduceShowViews() {
        val session = mSession ?: return
        val reduceShowText = session.dataCenter.dataConfig.reduceShowText
        // Hidden when there is no text or the business side disables reduced pops; the click
        // handler is attached only in the visible branch.
        if (reduceShowText.isNullOrEmpty() || !session.dataCenter.biz.isReducePopEnabled()) {
            mReduceShowCheckBox?.visibility = View.GONE
            mReduceShowHintText?.visibility = View.GONE
        } else {
            mReduceShowClickArea?.setOnClickListener { _ ->
                mReduceShowCheckBox?.let {
                    val newChecked = !it.isChecked
                    it.isChecked = newChecked
                    // Copies the toggle into the result, so whatever is submitted carries the
                    // user's choice.
                    session.dataCenter.result.reducePop = newChecked
                }
            }
            mReduceShowHintText?.text = reduceShowText
            mReduceShowCheckBox?.visibility = View.VISIBLE
            mReduceShowHintText?.visibility = View.VISIBLE
        }
    }

    private fun refreshSubmitVisibility() {
        val session = mSession ?: return
        val dataConfig = session.dataCenter.dataConfig

        // Buttons appear for styles 5 and 3 (the URL style), or once any interaction value has
        // been chosen. Otherwise both buttons are hidden and the list's bottom padding is doubled
        // to make up the space.
        if (listOf(5, 3).contains(dataConfig.interactionObj.style) ||
            session.dataCenter.result.interactionValue != null
        ) {
            mRecyclerView.setPadding(DP_16, 0, DP_16, DP_12)
            mTvSubmit?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mTvCancel?.text)) {
                mTvCancel?.visibility = View.VISIBLE
            } else {
                mTvCancel?.visibility = View.GONE
            }
        } else {
            mRecyclerView.setPadding(DP_16, 0, DP_16, DP_12 * 2)
            mTvSubmit?.visibility = View.GONE
            mTvCancel?.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        FeedbackTrace.trace(TAG, "onActivityCreated")
        val session = mSession ?: return

        (mRecyclerView as MaxHeightRecyclerView).setMaxHeight(
                ceil(FeedbackDepRegistry.baseDep.getScreenHeight(activity) * 0.75f - FeedbackDepRegistry.baseDep.dp2px(48f)).toInt()
        )

        // Runs after findViews, because onViewCreated comes before onActivityCreated, so the views
        // initViews uses are already bound.
        initViews()

        StatisticUtils.report("showed", session.feedbackId)
    }

    override fun onClick(view: View) {
        val session = mSession ?: return
        when (view.id) {
            // Closing, the round icon and cancel all end the session in the same Closed state.
            R.id.close_container, R.id.round_fill_container, R.id.tv_cancel -> {
                // 处理关闭事件
                session.close(IFeedbackSession.State.Closed)
            }
            R.id.tv_submit -> {
                if (isUrlStyle(session)) {
                    // Jump Url
                    val args = Bundle()
                    args.putString("url", session.dataCenter.dataConfig.confirmButtonURL)
                    // webDep may be null; then no page opens, but the session still closes as
                    // Jumped.
                    FeedbackDepRegistry.webDep?.navToCommonWebView(view.context, args)
                    session.close(IFeedbackSession.State.Jumped)
                } else {
                    // Check Result
                    session.dataCenter.checkResultIfValid(object : IFeedbackDataCenter.CheckResultListener {
                        override fun onPass() {
                            session.close(IFeedbackSession.State.Submitted)
                        }

                        override fun onReject(trace: String, reason: String) {
                            FeedbackTrace.trace(TAG, "onReject() called with: trace = [$trace]")
                            ToastUtils.showToast(reason)
                        }
                    })
                }
            }
        }
    }

    override fun onItemSelected(position: Int) {
        // The position is not read; the data center has already stored the selection in
        // result.interactionValue.
        val session = mSession ?: return
        val dataConfig = session.dataCenter.dataConfig
        // With completionImmediately set, picking the best value for the style (for example 5 on
        // style 1) closes the dialog as DirectSubmitted. Any other pick redraws all items and the
        // reduce-show row.
        if (dataConfig.interactionObj.completionImmediately &&
            session.dataCenter.result.interactionValue == getBestFeedbackLevel(dataConfig.interactionObj.style)
        ) {
            // 直接提交
            session.close(IFeedbackSession.State.DirectSubmitted)
        } else {
            mRecyclerAdapter.refresh()
            refreshReduceShowViews()
        }

        // Runs in both branches, so a first pick that needs confirmation makes the submit button
        // appear.
        refreshSubmitVisibility()
    }

    override fun onPause() {
        super.onPause()
        mSession?.let {
            // Paired with the registration in onResume, so selection callbacks reach this fragment
            // only while it is resumed.
            it.dataCenter.unregisterOnItemSelectedListener(this)
        }
    }

    override fun onResume() {
        super.onResume()

        val session = mSession ?: return

        if (mFirstResume) {
            // Sends the expose event under the data center's trace id, with the common parameters
            // built from the session.
            FeedbackDepRegistry.commitDep.commit(session.dataCenter.feedbackTraceId,
                    "tele_feedback", "tele_feedback_expose_event", session.feedbackId, buildCommonParams(session)
            )

            mFirstResume = false
        }

        session.dataCenter.registerOnItemSelectedListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Keeps the content below the screen top while the keyboard shows, only while the fragment
        // is started.
        mKeyboardManager?.enableForcingContentNotExceedScreenTop()
    }

    override fun onStop() {
        super.onStop()
        mKeyboardManager?.disableForcingContentNotExceedScreenTop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findViews(view)
        // The parent must be an AbstractFixedThemeBottomSheetDialogContainerFragment. A missing
        // parent or a parent of another type throws here.
        val parent = parentFragment as AbstractFixedThemeBottomSheetDialogContainerFragment
        // Passing the list to the parent lets the bottom sheet treat its scrolling apart from
        // sheet drags.
        parent.registerScrollableView(mRecyclerView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.feedback_dialog, container, false)
    }

    private fun isUrlStyle(session: IFeedbackSession): Boolean {
        // Style 3 makes submit open confirmButtonURL instead of validating a result.
        return session.dataCenter.dataConfig.interactionObj.style == 3
    }
}

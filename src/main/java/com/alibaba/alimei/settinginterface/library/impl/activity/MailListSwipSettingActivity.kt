/*
 * Lets the user view and change which actions a left or a right swipe on a mail item performs. One
 * integer from the setting API packs both directions: the low 16 bits hold the left action and the
 * high 16 bits hold the right action. updateSwipActions splits that value and binds each half to
 * its card through buildSwipModel. It runs once in onCreate with the queried value, and again
 * whenever a registered SettingGroupModel change arrives. Tapping a card opens the per-direction
 * setting screen with that direction's current value.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity

import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import app.account.api.AccountChangeListener
import app.account4.MailFacade
import app.res2.ColorRes2
import app.res2.DrawableIds
import app.res2.LayoutIds
import app.res2.MailSettingsNavigator
import app.res2.StringIds
import app.res2.ViewIds
import swipe.SwipActionModel
import app.util4.MainHandler
import com.alibaba.alimei.sdk.model.SettingGroupModel
import com.alibaba.alimei.settinginterface.library.impl.view.MailSwipCardView
import com.alibaba.mail.base.ThrottledClickListener

/**
 * 邮件列表划动行为
 */
class MailListSwipSettingActivity : BaseSettingActivity() {

    private var rootLayout: ViewGroup? = null
    private var rightCard: MailSwipCardView? = null
    private var leftCard: MailSwipCardView? = null
    /**
     * Starts at 16384, which buildSwipModel turns into the disabled "none" card; it is replaced by
     * the low half of the stored value and sent as "action_value" when the left card is tapped.
     */
    private var leftSwipAction = 16384
    /**
     * Same as leftSwipAction, but it holds the high 16 bits of the stored value and is sent when
     * the right card is tapped.
     */
    private var rightSwipAction = 16384

    /**
     * 滑动按钮点击事件
     */
    private val clickListener = object : ThrottledClickListener() {

        // One throttled listener serves the action bar's back button and both cards, choosing the
        // branch by view id.
        override fun onThrottledClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                ViewIds.leftButton -> {
                    finish()
                }
                ViewIds.swipRightCard -> { // 右划
                    val bundle = Bundle()
                    // The right card sends "action" 8 and the left card sends 4, each paired with
                    // its current decoded value so the opened screen starts from it.
                    bundle.putInt("action", 8)
                    bundle.putInt("action_value", rightSwipAction)
                    MailSettingsNavigator.openSwipeActionSetting(
                        this@MailListSwipSettingActivity,
                        bundle
                    )
                }
                ViewIds.swipLeftCard -> { // 左划
                    val bundle = Bundle()
                    bundle.putInt("action", 4)
                    bundle.putInt("action_value", leftSwipAction)
                    MailSettingsNavigator.openSwipeActionSetting(
                        this@MailListSwipSettingActivity,
                        bundle
                    )
                }
            }
        }
    }

    /**
     * 配置更新监听
     */
    private val modelListener = AccountChangeListener { _, model ->
        if (model !is SettingGroupModel) {
            return@AccountChangeListener
        }
        // A value of zero or below is dropped, so the cards keep what they show; otherwise 0 would
        // decode both halves to 0 and fall into the disabled else case.
        if (model.mailItemSwipAction <= 0) {
            return@AccountChangeListener
        }

        // The update is posted through MainHandler instead of touching the cards inside the
        // callback; the value is captured from this model.
        MainHandler.getInstance().post { updateSwipActions(model.mailItemSwipAction) }
    }

    /**
     * 绑定数据到卡片
     * @param action 划动行为
     * @param right 是否是右划
     */
    private fun bindCard(view: MailSwipCardView?, action: Int, right: Boolean) {
        // The model is built even when the view is null; the safe call then simply skips binding.
        val model = buildSwipModel(action, right)
        view?.setSwipModel(model)
    }

    /**
     * 初始化ActionBar
     */
    private fun initActionBar() {
        setLeftButton(StringIds.back)
        setTitle(StringIds.swipSetting)
        // Passing clickListener here means the back button reaches its ViewIds.leftButton branch,
        // which finishes the activity.
        setLeftClickListener(clickListener)
    }

    /**
     * 构造数据模型
     */
    private fun buildSwipModel(action: Int, right: Boolean): SwipActionModel {
        val swipInfo = getString(if (right) StringIds.swipRightAction else StringIds.swipLeftAction)
        val swipIcon = if (right) DrawableIds.swipRightIcon else DrawableIds.swipLeftIcon
        // Each known code gives an enabled model with its own label, icon id and colour. 16384 and
        // any unrecognised code share one disabled model with icon 0, an empty description and
        // colour 0, so an unexpected value shows as none.
        return when (action) {
            1 -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.readAction),
                    true,
                    StringIds.readIcon,
                    getString(StringIds.readAction),
                    resources.getColor(ColorRes2.colorPrimary),
                    swipIcon
                )
            }
            2 -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.deleteAction),
                    true,
                    StringIds.deleteIcon,
                    getString(StringIds.deleteAction),
                    resources.getColor(ColorRes2.colorDanger),
                    swipIcon
                )
            }
            8 -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.mailMove),
                    true,
                    StringIds.mailMoveIcon,
                    getString(StringIds.mailMoveDesc),
                    resources.getColor(ColorRes2.colorPrimary),
                    swipIcon
                )
            }
            4 -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.mailTokenFollows),
                    true,
                    StringIds.mailTokenFollowsIcon,
                    getString(StringIds.mailFollows),
                    resources.getColor(ColorRes2.colorDanger),
                    swipIcon
                )
            }

            16384 -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.none),
                    false,
                    0,
                    "",
                    0,
                    swipIcon
                )
            }
            else -> {
                SwipActionModel(
                    swipInfo,
                    getString(StringIds.none),
                    false,
                    0,
                    "",
                    0,
                    swipIcon
                )
            }
        }
    }

    /**
     * 更新配置数据
     */
    private fun updateSwipActions(action: Int?) {
        // A null value leaves both fields at 16384 and the cards unbound.
        if (action == null) {
            return
        }

        // Example: action 0x00020001 gives left = 1 (read) and right = (0x00020001 shr 16) and
        // 0xFFFF = 2 (delete).
        leftSwipAction = action and 0x0000FFFF
        rightSwipAction = (action shr 16) and 0x0000FFFF

        // 增加动画
        TransitionManager.beginDelayedTransition(rootLayout)

        bindCard(leftCard, leftSwipAction, false)
        bindCard(rightCard, rightSwipAction, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.mailListSwipSetting)
        initActionBar()
        // findViews must run before updateSwipActions and bindClickListeners; otherwise the null
        // cards are skipped by the safe calls and stay empty.
        findViews()
        bindClickListeners()

        // 请求数据
        val action = MailFacade.getSettingApi()?.queryMailItemSwipAction()
        updateSwipActions(action)

        // 注册监听
        MailFacade.registerDataGroup(SettingGroupModel::class.java, modelListener)
    }

    private fun bindClickListeners() {
        rightCard?.setOnClickListener(clickListener)
        leftCard?.setOnClickListener(clickListener)
    }

    private fun findViews() {
        rootLayout = retrieveView(ViewIds.swipSettingRoot) as ViewGroup?
        rightCard = retrieveView(ViewIds.swipRightCard) as MailSwipCardView?
        leftCard = retrieveView(ViewIds.swipLeftCard) as MailSwipCardView?
    }

    override fun onDestroy() {
        super.onDestroy()
        MailFacade.unregisterDataGroup(SettingGroupModel::class.java, modelListener)
    }
}

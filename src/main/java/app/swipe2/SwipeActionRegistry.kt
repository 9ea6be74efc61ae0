/*
 * Holds the swipe action used under keys 4 and 8 and serves it through getAction. Construction
 * sets defaults, then init applies the stored swipe setting and subscribes to SettingGroupModel
 * changes. Each change is applied the same way, by decoding two codes through registeredActions.
 */
package app.swipe2

import app.account.api.AccountChangeListener
import app.account4.MailFacade
import com.alibaba.alimei.framework.datasource.DataGroupModel
import com.alibaba.alimei.sdk.model.SettingGroupModel

object SwipeActionRegistry {
  private val activeActions: MutableMap<Int, SwipeAction> = mutableMapOf()
  private val registeredActions: MutableMap<Int, SwipeAction> = mutableMapOf()
  private val settingListener = AccountChangeListener { clazz, event ->
    onSettingChanged(clazz, event)
  }

  init {
    val toggle = ToggleReadSwipeAction()
    val delete = DeleteSwipeAction()
    activeActions[4] = toggle
    activeActions[8] = delete

    registeredActions[1] = toggle
    registeredActions[2] = delete
    registeredActions[4] = MarkReadSwipeAction()
    registeredActions[8] = MoveSwipeAction()
    registeredActions[16384] = NoSwipeAction()
    // the stored setting, and its changes, replace the defaults (nothing else calls init)
    init()
  }

  @JvmStatic
  fun init() {
    // 读取设置, 初始化
    val roadShowSwipAction = MailFacade.getSettingApi().queryMailItemSwipAction()
    applySwipeActions(roadShowSwipAction)

    MailFacade.registerDataGroup(SettingGroupModel::class.java, settingListener)
  }

  private fun onSettingChanged(clazz: Class<out DataGroupModel>, event: DataGroupModel) {
    if (event !is SettingGroupModel) {
      return
    }

    applySwipeActions(event.mailItemSwipAction)
  }

  @JvmStatic
  private fun applySwipeActions(action: Int) {
    // Zero or a negative value, such as one with the top bit set, keeps the current actions.
    if (action <= 0) {
      return
    }

    // 低16位与高16位分别保存两个滑动方向的操作类型
    val right = (action shr 16) and 0xffff
    // For example, 0x00020001 gives right = 2 and left = 1, so key 4 gets the
    // ToggleReadSwipeAction and key 8 the DeleteSwipeAction, matching the defaults.
    val left = action and 0xffff

    // Codes with no registered action, such as 3, fall back to a fresh NoSwipeAction.
    activeActions[4] = registeredActions[left] ?: NoSwipeAction()
    activeActions[8] = registeredActions[right] ?: NoSwipeAction()
  }

  @JvmStatic
  fun getAction(type: Int): SwipeAction? {
    // Only keys 4 and 8 are ever stored, so any other type returns null.
    return activeActions[type]
  }
}

package app.account.callback

/**
 * 邮箱群组view接口
 */
interface MailGroupView {
    /**
     * 是否存活,绑定生命周期
     */
    val isActive: Boolean
}

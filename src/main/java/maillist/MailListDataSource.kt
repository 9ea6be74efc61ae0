/*
 * Lists what a mail list needs from its host: the account and folder, an attachment observer,
 * selection and loading state, and weekday text for timestamps. It also needs folder visibility
 * and a hook that signals changed data.
 */
package maillist

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentObserver
import com.alibaba.alimei.framework.model.UserAccountModel
import com.alibaba.alimei.sdk.model.FolderModel

interface MailListDataSource {
    fun getName(): String?

    fun getAttachmentModel(): AttachmentObserver?

    fun getFolder(): FolderModel?

    fun formatWeekDay(time: Long): String?

    fun isSelectionMode(): Boolean

    fun isLoading(): Boolean

    fun getAccountEmail(): String?

    fun getUserAccount(): UserAccountModel?

    fun isEmpty(): Boolean

    fun isFolderVisible(folder: String): Boolean

    fun notifyDataSetChanged()
}

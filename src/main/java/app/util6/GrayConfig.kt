/*
 * Groups feature switches as static functions, each asking ARFGrayUtils.isGaeaConfigOpen about one
 * fixed string key and returning its Boolean answer unchanged. The functions hold no state and
 * share nothing, so they can be called in any order, and each call queries again rather than
 * caching a result. Every switch passes false as the second argument except
 * isFixImapNotSupportMethod, which passes true.
 */
package app.util6

import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils

object GrayConfig {

    @JvmStatic
    fun isFilterInvalidEmailSearch(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("filter_invalid_email_search", false)
    }

    @JvmStatic
    fun isFixAttachmentExistsBug(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_attachment_exists_bug", false)
    }

    @JvmStatic
    fun isFixEasDownloadAttachmentActionV2(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_eas_download_attachment_action_v2", false)
    }

    @JvmStatic
    fun isFixEasReplyForwardReplaceMime(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_eas_reply_forward_replace_mime", false)
    }

    /**
     * The only switch here that passes true rather than false as the second argument, so keep that
     * value when copying a neighbouring function.
     */
    @JvmStatic
    fun isFixImapNotSupportMethod(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_imap_not_support_method", true)
    }

    @JvmStatic
    fun isFixLoadMailBug(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_load_mail_bug", false)
    }

    @JvmStatic
    fun isFixSearchAttachmentPath(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_search_attachment_path", false)
    }

    @JvmStatic
    fun isFixSelfSendMailConversationEnable(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_self_send_mail_conversation_enable", false)
    }

    @JvmStatic
    fun isCustomFolderDefaultPushEnable(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("custom_folder_default_push_enable", false)
    }

    @JvmStatic
    fun isFixQueryDeleteMailDetailEnable(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("fix_query_delete_mail_detail_enable", false)
    }

    /**
     * The key has no underscore before v2, unlike the function name; the lookup uses the key
     * string, not the name.
     */
    @JvmStatic
    fun isOptEasDownloadAttachmentV2(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_eas_download_attachmentv2", false)
    }

    @JvmStatic
    fun isOptEmlFileParser(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_eml_file_parser", false)
    }

    @JvmStatic
    fun isOptLoadMailbox(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_load_mailbox", false)
    }

    @JvmStatic
    fun isOptMailListSort(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_mail_list_sort", false)
    }

    @JvmStatic
    fun isOptMailSync(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_mail_sync", false)
    }

    @JvmStatic
    fun isOptSyncEasMailV2(): Boolean {
        return ARFGrayUtils.isGaeaConfigOpen("opt_sync_eas_mail_v2", false)
    }

}

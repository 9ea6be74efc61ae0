/*
 * Records contact-module user actions as page events. Each public method maps one UI action to a
 * fixed event id and hands it to the user-track service, which is looked up from ArtifactRegistry
 * on every call. The three private helpers differ only in page name and parameters. sendEvent uses
 * the page "Contact" with no parameters, sendContactEvent uses "Contact" with a parameter map, and
 * sendEventWithParams lets the caller name the page. The @JvmStatic markers let Java callers
 * invoke the methods on the class directly instead of through INSTANCE.
 */
package app.analytics

import app.context2.ArtifactRegistry

/**
 * 联系人模块埋点类
 */
object ContactTracker {
    
    // 通讯录搜索相关
    @JvmStatic
    fun trackSearchClick(currentPage: String) {
        // The page name comes from the caller rather than the fixed "Contact" page, so this event
        // id is attributed to whichever screen opened search.
        sendEventWithParams(currentPage, "contact_search_click", null)
    }
    
    // 联系人列表相关
    @JvmStatic
    fun trackMyDepartmentClick(showBreadcrumbs: Boolean) {
        // The flag travels as the string "true" or "false" under the key "breadcrumbs", because
        // the parameter map holds only strings.
        sendContactEvent("contact_my_department_click", mapOf("breadcrumbs" to showBreadcrumbs.toString()))
    }
    
    @JvmStatic
    fun trackMyManagerMailGroupClick() {
        sendEvent("contact_my_manager_mail_group_click")
    }
    
    @JvmStatic
    fun trackBlackListClick() {
        sendEvent("contact_black_list_click")
    }
    
    @JvmStatic
    fun trackOrganizationClick(showBreadcrumbs: Boolean) {
        sendContactEvent("contact_organization_click", mapOf("breadcrumbs" to showBreadcrumbs.toString()))
    }
    
    @JvmStatic
    fun trackOrgMailGroupClick() {
        sendEvent("contact_org_mail_group_click")
    }
    
    @JvmStatic
    fun trackCategoryClick() {
        sendEvent("contact_category_click")
    }
    
    @JvmStatic
    fun trackNewClick() {
        sendEvent("contact_new_click")
    }
    
    @JvmStatic
    fun trackMailGroupClick() {
        sendEvent("contact_mail_group_click")
    }
    
    @JvmStatic
    fun trackDeleteClick() {
        sendEvent("contact_delete_click")
    }
    
    @JvmStatic
    fun trackPhoneClick() {
        sendEvent("contact_phone_click")
    }
    
    @JvmStatic
    fun trackAddConfirmClick(isNew: Boolean) {
        sendContactEvent("contact_add_confirm_click", mapOf("new" to isNew.toString()))
    }
    
    @JvmStatic
    fun trackStarredListClick() {
        sendEvent("contact_starred_list_click")
    }
    
    @JvmStatic
    fun trackAddToBlackListClick() {
        sendEvent("contact_add_to_black_list_click")
    }
    
    @JvmStatic
    fun trackRemoveFromBlackListClick() {
        sendEvent("contact_remove_from_black_list_click")
    }
    
    // 联系人详情相关
    @JvmStatic
    fun trackDetailClick(currentPage: String) {
        // Like search, detail clicks are recorded against the caller's current page with no extra
        // parameters.
        sendEventWithParams(currentPage, "contact_detail_click", null)
    }
    
    @JvmStatic
    fun trackEditClick() {
        sendEvent("contact_edit_click")
    }
    
    @JvmStatic
    fun trackDetailSendMailClick() {
        sendEvent("contact_detail_send_mail_click")
    }
    
    @JvmStatic
    fun trackCopyDetailClick(type: String) {
        // The type string is passed through unchanged as the "type" parameter, and nothing here
        // restricts its values.
        sendContactEvent("contact_copy_detail_click", mapOf("type" to type))
    }
    
    @JvmStatic
    fun trackSaveClick() {
        sendEvent("contact_save_click")
    }
    
    @JvmStatic
    fun trackInterMailDetailClick() {
        sendEvent("contact_inter_mail_detail_click")
    }
    
    @JvmStatic
    fun trackInterMailReadActionClick() {
        sendEvent("contact_inter_mail_read_action_click")
    }
    
    @JvmStatic
    fun trackResetAvatar() {
        sendEvent("contact_reset_avatar")
    }
    
    @JvmStatic
    fun trackSetAvatar() {
        sendEvent("contact_set_avatar")
    }
    
    @JvmStatic
    fun trackSenderSettingClick() {
        sendEvent("contact_sender_setting_click")
    }
    
    @JvmStatic
    fun trackTranslationSettingClick() {
        sendEvent("contact_translation_setting_click")
    }
    
    @JvmStatic
    fun trackImapSettingClick() {
        sendEvent("contact_imap_setting_click")
    }
    
    @JvmStatic
    fun trackSmimeSettingClick() {
        sendEvent("contact_smime_setting_click")
    }
    
    @JvmStatic
    fun trackMyInfoAvatarClick() {
        sendEvent("contact_my_info_avatar_click")
    }
    
    @JvmStatic
    fun trackMyInfoNickNameClick() {
        sendEvent("contact_my_info_nick_name_click")
    }
    
    @JvmStatic
    fun trackResetDataClick() {
        // This id has no "contact_" prefix but is still sent under the "Contact" page.
        sendEvent("reset_data_click")
    }
    
    // 共享通讯录相关
    @JvmStatic
    fun trackSharedContactClick() {
        // The shared-contact ids also omit the "contact_" prefix while staying on the "Contact"
        // page.
        sendEvent("shared_contact_click")
    }
    
    @JvmStatic
    fun trackSharedContactCategoryClick() {
        sendEvent("shared_contact_category_click")
    }
    
    @JvmStatic
    fun trackSharedContactItemClick() {
        sendEvent("shared_contact_item_click")
    }
    
    // 其他相关
    @JvmStatic
    fun trackChooseClick() {
        sendEvent("contact_choose_click")
    }
    
    @JvmStatic
    fun trackClick() {
        sendEvent("contact_click")
    }
    
    @JvmStatic
    fun trackLogoutClick() {
        sendEvent("contact_logout_click")
    }
    
    // 私有方法
    private fun sendEvent(actionId: String) {
        // Fetches the tracker anew on each call instead of caching it, and sends null parameters.
        ArtifactRegistry.getUserTrack().sendPageEvent("Contact", actionId, null)
    }
    
    private fun sendEventWithParams(pageName: String, actionId: String, params: Map<String, String>?) {
        // params may be null, and every caller in this object passes null.
        ArtifactRegistry.getUserTrack().sendPageEvent(pageName, actionId, params)
    }
    
    private fun sendContactEvent(actionId: String, extParams: Map<String, String>) {
        // Unlike sendEvent, the map here is non-null, so every event sent through this helper
        // carries the parameters its caller built.
        ArtifactRegistry.getUserTrack().sendPageEvent("Contact", actionId, extParams)
    }
}

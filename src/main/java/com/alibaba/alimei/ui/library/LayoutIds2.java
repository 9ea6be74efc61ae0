/*
 * Names the layout resources of the mail screens, so code writes LayoutIds2.x instead of
 * R.layout.x. Each field holds a layout resource id, the kind LayoutInflater.inflate and
 * Activity.setContentView take. The class has only these static constants and no behaviour.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * The layouts of the mail screens, under the names their code uses. It compiles once each
 * layout exists.
 */
public final class LayoutIds2 {
    /**
     * Constant names do not always match the layout name: this one maps to
     * activity_modify_password, layoutMailAddressDetail to mail_address_detail and
     * layoutMessageCompose to message_compose, so search by the R.layout name when tracing where a
     * layout is used.
     */
    public static final int ACTIVITY_MODIFY_PASSWORD = R.layout.activity_modify_password;
    /**
     * Most entries use camelCase names for snake_case layouts, for example accountSortActivity for
     * account_sort_activity, while some, such as activity_communicate, keep the layout name
     * unchanged; both forms hold the same kind of id.
     */
    public static final int accountSortActivity = R.layout.account_sort_activity;
    public static final int accountSortItem = R.layout.account_sort_item;
    public static final int activityDoubleFactorLogin = R.layout.activity_double_factor_login;
    public static final int activityMailDetail = R.layout.activity_mail_detail;
    public static final int activityMailHome = R.layout.activity_mail_home;
    public static final int activityMailListParticipant = R.layout.activity_mail_list_participant;
    public static final int activityMailLogin = R.layout.activity_mail_login;
    public static final int activityTranslateSettingDetail = R.layout.activity_translate_setting_detail;
    public static final int activityValidateAccountLock = R.layout.activity_validate_account_lock;
    public static final int activityWriteMailSetting = R.layout.activity_write_mail_setting;
    public static final int activity_communicate = R.layout.activity_communicate;
    public static final int addCommonPharse = R.layout.add_common_pharse;
    public static final int attachmentItem = R.layout.attachment_item;
    public static final int calendarPanel = R.layout.calendar_panel;
    public static final int chooseDistrictCodeActivity = R.layout.choose_district_code_activity;
    public static final int cmailStatusView = R.layout.cmail_status_view;
    public static final int commonServerListActivity = R.layout.common_server_list_activity;
    public static final int commonSettings = R.layout.common_settings;
    public static final int communicate_footer = R.layout.communicate_footer;
    public static final int contactItem = R.layout.contact_item;
    public static final int contentLayoutRes = R.layout.content_layout_res;
    public static final int detailStub = R.layout.detail_stub;
    public static final int districtCodeItem = R.layout.district_code_item;
    public static final int districtSectionItem = R.layout.district_section_item;
    public static final int domain_item = R.layout.domain_item;
    public static final int doubleFactorLoginLayout = R.layout.double_factor_login_layout;
    public static final int eventCardView = R.layout.event_card_view;
    public static final int folderItem = R.layout.folder_item;
    public static final int fragmentOauthLogin = R.layout.fragment_oauth_login;
    /**
     * Renaming or deleting a layout file breaks the build at its line here, even when no screen
     * reads the constant.
     */
    public static final int fragment_compose_message = R.layout.fragment_compose_message;
    public static final int fragment_main_login = R.layout.fragment_main_login;
    public static final int fragment_message_session = R.layout.fragment_message_session;
    public static final int layoutMailAddressDetail = R.layout.mail_address_detail;
    public static final int layoutMessageCompose = R.layout.message_compose;
    public static final int layout_item_translate_list = R.layout.layout_item_translate_list;
    public static final int list_footer = R.layout.list_footer;
    public static final int mailCommonConfig = R.layout.mail_common_config;
    public static final int mailHome = R.layout.mail_home;
    public static final int mailHomeLayout = R.layout.mail_home_layout;
    public static final int mailItem = R.layout.mail_item;
    public static final int mailParticipantLayout = R.layout.mail_participant_layout;
    public static final int mailui_item_mail_tag = R.layout.mailui_item_mail_tag;
    public static final int mailui_mark_mail_tag_list_activity = R.layout.mailui_mark_mail_tag_list_activity;
    public static final int messageListFragment = R.layout.message_list_fragment;
    public static final int moreItem = R.layout.more_item;
    public static final int moveToMailboxLayout = R.layout.move_to_mailbox_layout;
    public static final int normalLoginFragment = R.layout.normal_login_fragment;
    public static final int participant_header = R.layout.participant_header;
    public static final int participant_item = R.layout.participant_item;
    public static final int passwordLoginLayout = R.layout.password_login_layout;
    public static final int phoneVerify = R.layout.phone_verify;
    /**
     * Entries are not sorted, as bindSecurityPhone after phoneVerify shows; order has no runtime
     * effect, so a new layout can be added anywhere.
     */
    public static final int bindSecurityPhone = R.layout.bind_security_phone;
    public static final int phraseItemLayout = R.layout.phrase_item_layout;
    public static final int qqLoginLayout = R.layout.qq_login_layout;
    public static final int quickReplyLayout = R.layout.quick_reply_layout;
    public static final int revokeFailLayout = R.layout.revoke_fail_layout;
    public static final int revoke_status_header = R.layout.revoke_status_header;
    public static final int revoke_status_item = R.layout.revoke_status_item;
    public static final int searchFragmentLayout = R.layout.search_fragment_layout;
    public static final int search_footer = R.layout.search_footer;
    public static final int search_more_footer = R.layout.search_more_footer;
    public static final int sectionTitleItem = R.layout.section_title_item;
    public static final int serverListFooter = R.layout.server_list_footer;
    public static final int smimeStatusLayout = R.layout.smime_status_layout;
    public static final int suggestItem = R.layout.suggest_item;
    public static final int thirdLoginLayout = R.layout.third_login_layout;
    public static final int titleItem = R.layout.title_item;
    public static final int translateHintDialog = R.layout.translate_hint_dialog;
    /**
     * As static final ints, the ids are fixed for a build; a layout's contents can change without
     * touching this class.
     */
    public static final int translateToolView = R.layout.translate_tool_view;
}

/*
 * Maps each layout of the settings screens to the resource id that a reader passes to
 * LayoutInflater.inflate or setContentView. Most fields give a readable name to a settings_
 * resource, while a few keep the resource's own name. fragmentContainerActivity and
 * settingsContainer hold the same id, so their readers inflate one layout. The field names do not
 * always match the resource names, so when renaming a layout, search by the resource name.
 */
package app.res2;

import com.alibaba.cloudmail.R;

/** Layouts of the settings screens. */
public final class LayoutIds {

    /**
     * aboutActivity points to settings_about, not to a resource with "activity" in its name.
     */
    public static final int aboutActivity = R.layout.settings_about;
    public static final int accountItem = R.layout.settings_account_item;
    public static final int accountLoginHistoryHeader = R.layout.settings_login_history_header;
    public static final int accountNewMailNotify = R.layout.settings_account_new_mail_notify;
    public static final int activityAccountLoginHistory = R.layout.settings_activity_login_history;
    public static final int activityNewMailNotification = R.layout.settings_new_mail_notification;
    public static final int aliMeiSettings = R.layout.settings_alimei_settings;
    /**
     * These two fields, like the repeat_ fields and settings_list, are named exactly as their
     * resources, unlike most of the class.
     */
    public static final int aliyun_mail_common_setting_item_check_ext_view = R.layout.aliyun_mail_common_setting_item_check_ext_view;
    public static final int aliyun_mail_common_setting_item_on_off_view = R.layout.aliyun_mail_common_setting_item_on_off_view;
    public static final int appearanceSetting = R.layout.settings_appearance;
    public static final int checkItem = R.layout.settings_check_item;
    public static final int commonListPage = R.layout.settings_common_list_page;
    /**
     * The three easSyncFolder fields name three separate layouts: an item, a header and a list.
     */
    public static final int easSyncFolderItem = R.layout.settings_eas_sync_folder_item;
    public static final int easSyncFolderSettingsHeader = R.layout.settings_eas_sync_folder_header;
    public static final int easSyncFolderSettingsList = R.layout.settings_eas_sync_folder_list;
    public static final int exportPersonalInfo = R.layout.settings_export_personal_info;
    public static final int exportPersonalInfoResult = R.layout.settings_export_personal_info_result;
    public static final int folderToggleItem = R.layout.settings_folder_toggle_item;
    public static final int footerItem = R.layout.settings_footer_item;
    /**
     * Holds the same id as settingsContainer below, so a change to that one layout shows wherever
     * either field is inflated.
     */
    public static final int fragmentContainerActivity = R.layout.settings_fragment_container;
    public static final int fragmentDefaultSender = R.layout.settings_default_sender;
    public static final int fragmentSendNick = R.layout.settings_send_nick;
    /**
     * The five gesture fields name five separate resources. gestureWithFingerVerify is its own
     * layout, not a form of gestureVerify chosen by a qualifier.
     */
    public static final int gestureCreate = R.layout.settings_gesture_create;
    public static final int gestureVerify = R.layout.settings_gesture_verify;
    public static final int gestureLock = R.layout.settings_gesture_lock;
    public static final int gestureLockSetting = R.layout.settings_gesture_lock_setting;
    public static final int gestureWithFingerVerify = R.layout.settings_gesture_with_finger_verify;
    public static final int itemLoginHistory = R.layout.settings_item_login_history;
    public static final int languageFragment = R.layout.settings_language_fragment;
    public static final int languageItem = R.layout.settings_language_item;
    public static final int mailFeatureItem = R.layout.settings_mail_feature_item;
    public static final int mailListSwipSetting = R.layout.settings_mail_list_swip_setting;
    public static final int mailReFwSetting = R.layout.settings_mail_re_fw_setting;
    public static final int newMailNotifyHeader = R.layout.settings_new_mail_notify_header;
    public static final int personalAccountsActivity = R.layout.settings_personal_accounts;
    public static final int privacySettingActivity = R.layout.settings_privacy_setting;
    public static final int recommendActivity = R.layout.settings_recommend;
    public static final int repeat_event_item = R.layout.repeat_event_item;
    public static final int repeat_event_settings = R.layout.repeat_event_settings;
    public static final int repeat_until_item = R.layout.repeat_until_item;
    /**
     * Same id as fragmentContainerActivity.
     */
    public static final int settingsContainer = R.layout.settings_fragment_container;
    public static final int settingsProtocol = R.layout.settings_protocol;
    /**
     * Named as the resource itself, as is the next field.
     */
    public static final int settings_list = R.layout.settings_list;
    public static final int settings_list_item = R.layout.settings_list_item;
    public static final int signatureFragmentLayout = R.layout.settings_signature_fragment;
    public static final int signatureItemLayout = R.layout.settings_signature_item;
    public static final int singleChoiceItem = R.layout.settings_single_choice_item;
    public static final int swipCardLayout = R.layout.settings_swip_card;
    public static final int swipeActionSetting = R.layout.settings_swipe_action_setting;
    public static final int textItem = R.layout.settings_text_item;
    public static final int titleItem = R.layout.settings_title_item;

    /**
     * Private so that no instance is made; the class only carries ids.
     */
    private LayoutIds() {
    }
}

/*
 * Maps three mail feature switches onto ARFGrayUtils.isGaeaConfigOpen, each with its own key and
 * default. With no configuration, each method returns its default.
 */
package com.alibaba.alimei.restfulapi.utils;

public class MailRestfulGrayUtils {
    public static final String CONFIG_SWITCH_KEY_DETAIL_SUPPORT_INPUT_PASSWORD =
            "detail_support_input_password_v2_android"; //邮件详情弹出密码输入框灰度开关
    private static final String KEY_LOGIN_USE_SERVER_ACCOUNT_NAME = "login_use_server_account_name"; //灰度开关:是否登录使用服务端返回的邮箱账号
    public static final String CONFIG_SWITCH_KEY_TIPS_FORBID_DOWNLOAD_ATTACHMENT = "tips_forbid_download_attachment_android"; //当邮件脱敏无法下载附件toast提示灰度开关

    /**
     * 邮件详情是否支持密码输入
     *
     * @return
     */
    public static boolean isDetailSupportPassword() {
        // Defaults to true, so password input stays enabled unless the switch is reported as off.
        return ARFGrayUtils.isGaeaConfigOpen(CONFIG_SWITCH_KEY_DETAIL_SUPPORT_INPUT_PASSWORD, true);
    }

    /**
     * 登录是否使用服务端账号
     *
     * @return
     */
    public static boolean isLoginUseServerAccount() {
        // The only one of the three defaulting to false, so server account names are used only
        // when the switch is on.
        return ARFGrayUtils.isGaeaConfigOpen(KEY_LOGIN_USE_SERVER_ACCOUNT_NAME, false);
    }

    /**
     * 邮件脱敏无法下载附件是否toast提示邮件管理员
     *
     * @return
     */
    public static boolean isToastForbidDownloadAttachmentEnabled() {
        return ARFGrayUtils.isGaeaConfigOpen(CONFIG_SWITCH_KEY_TIPS_FORBID_DOWNLOAD_ATTACHMENT, true);
    }

}

package com.alibaba.alimei.restfulapi.domain

/**
 * Keys of an account's custom feature config (the apiLocation/autoDiscover answer's extension
 * map, kept per account by the domain data source); [type] is the key as the server writes it.
 */
enum class CustomFeatureType(val type: String) {
    SERVER_VERSION("serverVersion"),
    OAUTH_LOGIN_ENABLE("OAuthEnable"),
    IS_ALIABABA_USER("isAlibabaDomain"),
    ALLOW_SWITCH_LOGIN_MODE("allowSwitchLoginMode"),
    CAN_ATTACH_OPENED_WITH_OTHER_APP("canAttachOpenedWithOtherApp"),
    CAN_ATTACH_SHOW_ON_MAIL_LIST("canAttachShowOnMailList"),
    CAN_E2E_EPT_MAIL_ATTACH_FORWARD("canE2eEptMailAttachForward"),
    CAN_E2E_EPT_MAIL_FORWARD("canE2eEptMailForward"),
    CAN_SHOW_WATER_MARK("canShowWaterMark"),
    FEEDBACK_MAIL("feedbackMail"),
    OLY_SERVER_URL("olyServerUrl"),
    UNSUPPORT_ATTACH_SUFFIX("unsupportAttachSuffix"),
    IS_END_TO_END_ENCRYPTION("isEndToEndEncryption")
}

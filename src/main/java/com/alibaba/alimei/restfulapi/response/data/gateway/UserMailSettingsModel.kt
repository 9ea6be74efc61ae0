/*
 * Holds one user's mail settings as mutable properties. Each property is nullable and starts as
 * null, so an unset setting stays distinct from an explicit false or empty value.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

public class UserMailSettingsModel {

    public var translatorDefaultTargetLang: String? = null

    public var translatorHintDisabledSourceLang: List<String>? = null

    public var translatorHintDisabled: Boolean? = null

    public var attachmentPosition: String? = null

    public var attachmentPreviewOpenMode: String? = null

    /**
     * Null here differs from false, so code that reads these flags must choose its own default.
     */
    public var enableMailDetailApiV2: Boolean? = null

    public var enableMailDetailUiV2: Boolean? = null

    public var enableBigAttachment: Boolean? = null

    public var enableCalendar: Boolean? = null

    public var enableNetDisk: Boolean? = null

    public var enableGroup: Boolean? = null

    public var enableOrgContacts: Boolean? = null


    /**
     * The limit is kept as raw text. Nothing here parses or checks its format.
     */
    public var imapMailDateLimit: String? = null

    public var hideAvatarInMailList: Boolean? = null

    /**
     * 回复全部模式
     */
    public var replyAllMode: String? = null
}

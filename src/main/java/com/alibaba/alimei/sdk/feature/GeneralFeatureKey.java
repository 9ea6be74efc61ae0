package com.alibaba.alimei.sdk.feature;

/**
 * The account features the server hands out (feature sync), each under its key in the server's
 * feature list and in the account's feature store.
 */
public enum GeneralFeatureKey {
    ADDITIONAL_FONT_FAMILY("additionalFontFamily"),
    ALIBABA_ALLOW_INVISIBLE_WATERMARK("alibabaAllowInvisibleWatermark"),
    BIG_ATTACHMENT_ENABLE("bigAttachmentEnable"),
    FONT_FAMILY("fontFamily"),
    FORBIDDEN_COPY("forbiddenCopy"),
    FORBIDDEN_SNAPSHOT("forbiddenSnapshot"),
    FROM_ALLOW_LIST("fromAllowList"),
    LINK_ALLOW_LIST("linkAllowList"),
    ORG_CONTACTS_ENABLE("orgContactsEnable"),
    SMIME_AVAILABLE("smimeAvailable"),
    SMIME_AVAILABLE_FROM_ORG("smimeAvailableFromOrg"),
    SUPPORT_PREVIEW_ATTACH_TYPES("supportPreviewAttachTypes"),
    TRANSLATE_ENABLE("translateEnable"),
    WATER_MARK_AVAILABLE_FROM_ORG("waterMarkAvailableFromOrg"),
    WATER_MARK_CONFIG("waterMarkConfig"),
    WATER_MARK_ENABLE("waterMarkEnable");

    public final String key;

    GeneralFeatureKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

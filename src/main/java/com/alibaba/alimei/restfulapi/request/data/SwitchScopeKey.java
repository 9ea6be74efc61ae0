package com.alibaba.alimei.restfulapi.request.data;

/**
 * The server switches that an account syncs (GeneralService.getSwitchScope): value is the key
 * that the request names and that the stored answer is kept under.
 */
public enum SwitchScopeKey {
    SK_WATERMARK_MANAGEMENT("SK_WATERMARK_MANAGEMENT"),
    SK_SMIME("SK_SMIME"),
    SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE("SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE");

    private final String value;

    SwitchScopeKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

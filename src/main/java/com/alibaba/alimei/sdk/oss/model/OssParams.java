package com.alibaba.alimei.sdk.oss.model;

import android.text.TextUtils;

/**
 * One OSS upload: the object key to write and the OSS location with its credentials.
 */
public class OssParams {
    public String objectKey;
    public OssInfoModel ossInfoModel;

    /**
     * Usable only with an object key and the OSS info (which is null when the server gave no
     * credentials).
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(objectKey) && ossInfoModel != null;
    }
}

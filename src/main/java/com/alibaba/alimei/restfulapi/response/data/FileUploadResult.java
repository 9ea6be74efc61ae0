/*
 * Holds what uploadFile reports: the HTTP status code, plus the item id and file info strings,
 * each with a getter and setter.
 */
package com.alibaba.alimei.restfulapi.response.data;

import android.text.TextUtils;

public class FileUploadResult {
    /**
     * 上传请求返回的http状态码，200表示请求被正常处理
     */
    public int statusCode;

    public String itemId;

    public String fileInfo;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 状态码为200即成功
     */
    public boolean isSuccess() {
        return statusCode == 200;
    }

    /**
     * Finished is stricter than success: status 200 with a null or empty itemId, as
     * TextUtils.isEmpty checks it, still gives false.
     */
    public boolean isFinished() {
        return isSuccess() && !TextUtils.isEmpty(itemId);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }
}

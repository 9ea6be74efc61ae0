/*
 * Holds the server's answer for adding or updating one mail: an error code, the mail's key, and
 * its attachment and resource lists. These sit on top of the item id and result code that come
 * from the base class. copy moves all six of these fields from one result to another.
 */
package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

import com.alibaba.alimei.restfulapi.data.Attach;

import java.util.List;

/**
 * 单封邮件 add/update result
 */
public class SingleMailUpdateResult extends BaseItemsUpdateResult{

    /**
     * 错误码
     */
    private int errorCode;

    /**
     * 邮件主键
     */
    private String messageId;

    /**
     * mail 的附件列表
     */
    private List<Attach> attachList;

    /**
     * mail 的resource列表
     */
    private List<Attach> resourceList;


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<Attach> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<Attach> attachList) {
        this.attachList = attachList;
    }

    public List<Attach> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Attach> resourceList) {
        this.resourceList = resourceList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Assigns each field in turn, so afterwards dst and src hold the very same list objects, and a
     * change made through one list shows in both. Neither argument may be null, because each field
     * is read or written through it directly.
     */
    public static final void copy(SingleMailUpdateResult dst, SingleMailUpdateResult src) {
        dst.itemId = src.itemId;
        dst.resultCode = src.resultCode;
        dst.errorCode = src.errorCode;
        dst.messageId = src.messageId;
        dst.attachList = src.attachList;
        dst.resourceList = src.resourceList;
    }

    @Override
    public String toString() {
        // The text names only the four fields declared in this class; the item id and result code
        // from the base class are left out.
        return "SingleMailMoveFolderResult [errorCode=" + errorCode + ", messageId=" + messageId
                + ", attachList=" + attachList + ", resourceList=" + resourceList + "]";
    }

}

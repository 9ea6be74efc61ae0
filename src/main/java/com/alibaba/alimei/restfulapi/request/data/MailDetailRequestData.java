/*
 * Holds the parameters for fetching one mail's details: the item id and whether only the body is
 * wanted. It also carries an optional groupmail message id, password and sender, plus a tag flag.
 * The two-argument constructor sets the main pair, and everything else comes through setters.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class MailDetailRequestData extends RestfulBaseRequestData {

    /**
     * 邮件ID
     */
    private String itemId;

    /**
     * (可选) 是否只获取邮件正文
     */
    private boolean onlyBody;

    /**
     * （可选）- groupmail 邮件标识
     */
    private String messageId;

    /**
     * （可选）- groupmail 密码
     */
    private String password;

    /**
     * （可选）- groupmail 发件人
     */
    private String from;

    /**
     * 是否需要打标签
     */
    private boolean needTag = false;

    /**
     * Leaves itemId and the groupmail fields null and both flags false.
     */
    public MailDetailRequestData() {

    }

    public MailDetailRequestData(String itemId, boolean onlyBody) {
        this.itemId = itemId;
        this.onlyBody = onlyBody;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isNeedTag() {
        return needTag;
    }

    /**
     * needTag starts false, so tagging is requested only after this is called with true.
     */
    public void setNeedTag(boolean needTag) {
        this.needTag = needTag;
    }

    public void setOnlyBody(boolean onlyBody) {
        this.onlyBody = onlyBody;
    }

    public boolean isOnlyBody() {
        return onlyBody;
    }

}

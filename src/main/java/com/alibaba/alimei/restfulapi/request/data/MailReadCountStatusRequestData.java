/*
 * Holds the mail ids whose read-count status is requested, built either from a whole list or one
 * id at a time.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件已读数状态请求参数
 *
 */
public class MailReadCountStatusRequestData extends RestfulBaseRequestData {
    /**
     * 邮件ID数组 （必选）
     */
    private List<String> mailIds;

    public MailReadCountStatusRequestData() {

    }

    /**
     * Creates the list lazily with room for one entry, then appends. If a list came from the
     * constructor or setMailIds, the id goes into that same caller-owned list, and duplicates are
     * kept.
     */
    public void addMailIds(String id) {
        if (mailIds == null) {
            mailIds = new ArrayList<String>(1);
        }
        mailIds.add(id);
    }

    /**
     * 邮件已读数状态请求参数构造函数
     *
     * @param mailIds
     */
    public MailReadCountStatusRequestData(List<String> mailIds) {
        this.mailIds = mailIds;
    }

    public List<String> getMailIds() {
        return mailIds;
    }

    public void setMailIds(List<String> ids) {
        this.mailIds = ids;
    }

}

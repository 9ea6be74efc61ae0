package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.restfulapi.data.MailSendStatus;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;

import java.util.List;
import java.util.Map;

/**
 * Data operations for mail send status, read status, flags, summaries and participants.
 */
public interface MailAdditionalDatasource {
    int updateSendStatus(long accountId, String clientId, MailSendStatus status);
    MailReadStatusModel getReadStatus(long accountId, String userId);
    /**
     * Keyed by the String eas, while getReadStatus and applyReadStatus take a long accountId and a
     * userId.
     */
    MailReadStatusModel saveReadStatus(String eas, MailReadStatusResult mailReadStatusResult);
    void applyReadStatus(long accountId, String userId, MailReadStatusResult mailReadStatusResult);
    /**
     * eas and userId are both Strings, and swapping them still compiles. Keep this order.
     */
    void applyReadList(long accountId, String eas, String userId, List<MailReadListResult> mailReadStatusResultList);
    /**
     * 设置邮件标记
     *
     * @param accountId 邮箱账号ID
     * @param userId 邮件ID
     * @param isImportant 标记
     */
    void setMailFlag(long accountId, String userId, boolean isImportant);

    /**
     * 读取邮件摘要
     * @param accountId 账号ID
     * @param userId 邮件ID
     * @return 邮件摘要
     */
    String getMailSummary(long accountId, String userId);

    /**
     * 查询邮件参与人
     * @param accountId 账号ID
     * @param userId 邮件ID
     * @param listType 过滤参数
     * @return 参与人列表
     */
    List<MailParticipantsModel> listParticipants(long accountId, String userId, boolean listType);

    /**
     * 查询邮件参与人
     * @param accountId 账号ID
     * @param userId 邮件ID
     * @param simple 过滤参数
     * @return 参与人
     */
    Map<String, List<MailParticipantsModel>> groupParticipants(long accountId, String userId,
            boolean simple);
}

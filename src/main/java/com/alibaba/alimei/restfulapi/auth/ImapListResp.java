/*
 * Result of listImapAccount: a list of per-account entries. Each entry has status and type codes
 * as strings, receiver and sender settings reused from ImapAccountModifyRequestData, the slave
 * account name and an int SlaveType.
 */
package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.request.data.ImapAccountModifyRequestData;

import java.util.List;

public class ImapListResp {

    /**
     * Declared as an inner class, not static, so creating one directly needs an enclosing
     * ImapListResp instance.
     */
    public class RespMultiAccountInfo {

        /**
         * AccountStatus
         * 账号状态
         * 0：正常
         * 1：验证中
         * 3：失败
         */
        public String AccountStatus;

        /**
         * 1：钉邮
         * 2：IMAP
         */
        public String AccountType;

        public ImapAccountModifyRequestData.ReceiverAccountInfo ReceiverAccountInfo;

        public String ReceiverStatus;

        public String OuterAccount;

        public ImapAccountModifyRequestData.SenderAccountInfo SenderAccountInfo;

        public String SlaveAccount;

        /**
         * SlaveType
         * 1：钉邮
         * 2：IMAP
         */
        public int SlaveType;
    }

    public List<RespMultiAccountInfo> RespMultiAccountInfoList;

}

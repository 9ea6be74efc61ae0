package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;

/**
 * IMAP/SMTP server settings of mail domains: the ones the server knows for an address, and the
 * ones a user entered for an account.
 */
public interface RpcImapService {

    RpcServiceTicket getImapConfigInfo(String mailAddress, RpcCallback<ImapConfigInfo> callback);

    RpcServiceTicket saveImapConfigInfo(String accountName, String imapHost, int imapPort, boolean imapSSL,
                                        String smtpHost, int smtpPort, boolean smtpSSL,
                                        RpcCallback<RpcCallback.Void> callback);
}

/*
 * Declares five ImapAccountService calls. Each returns an RpcServiceTicket and reports through the
 * RpcCallback passed last. Every other argument is a String, ports and expiry times included.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.auth.ImapAddResp;
import com.alibaba.alimei.restfulapi.auth.ImapDeleteResp;
import com.alibaba.alimei.restfulapi.auth.ImapListResp;
import com.alibaba.alimei.restfulapi.auth.ImapLoginResp;
import com.alibaba.alimei.restfulapi.auth.ImapModifyResp;

/**
 * The calls of the ImapAccountService REST service, as its implementation and callers use them.
 */
public interface RpcImapAccountService {

    /**
     * Adds an account from its tokens, its incoming and outgoing server, port and encryption
     * settings, and the device id.
     */
    RpcServiceTicket addAccount(String imapToken, String subjectToken, String displayName, String address, String refreshToken, String accessToken, String mailServer, String mailServerPort, String mailEncrypt, String smtpServer, String smtpServerPort, String smtpEncrypt, String deviceId, RpcCallback<ImapAddResp> callback);

    RpcServiceTicket delete(String accountEmailAddress, RpcCallback<ImapDeleteResp> callback);

    /**
     * Needs no argument but the callback.
     */
    RpcServiceTicket list(RpcCallback<ImapListResp> callback);

    RpcServiceTicket login(String emailAddress, String password, RpcCallback<ImapLoginResp> callback);

    /**
     * Changes an account named by its address, and each token travels beside its own expiry time.
     */
    RpcServiceTicket modify(String accountEmailAddress, String refreshToken, String accessTokenExpiresAt, String imapToken, String imapTokenExpiresAt, String subjectToken, String subjectTokenExpiresAt, String mailServer, String mailServerPort, String mailEncrypt, String smtpServer, String smtpServerPort, String smtpEncrypt, RpcCallback<ImapModifyResp> callback);
}

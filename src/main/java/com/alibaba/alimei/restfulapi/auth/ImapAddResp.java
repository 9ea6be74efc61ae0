/*
 * Result of addImapAccount: the mirror account name and its int slave type.
 */
package com.alibaba.alimei.restfulapi.auth;

public class ImapAddResp {

    /**
     * 镜像账号名称
     */
    public String MirrorAccount;

    /**
     * 对应的镜像账号类型
     */
    public int SlaveType;
}

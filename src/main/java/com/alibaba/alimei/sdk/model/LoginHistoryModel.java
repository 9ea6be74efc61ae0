/*
 * Public-field record of one login-log entry: domain and user identity, network endpoint,
 * operation outcome, client details and an optional nested mail metadata record. It has no
 * behaviour, so callers fill and read the fields directly.
 */
package com.alibaba.alimei.sdk.model;

import java.util.List;

public class LoginHistoryModel{

    /**
     * 域ID
     */
    public String domainId;

    /**
     * 域名
     */
    public String domain;

    /**
     * 用户帐号
     */
    public String user;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * IP
     */
    public String ip;

    /**
     * 端口
     */
    public String port;

    /**
     * 登录日志的操作名字
     */
    public String activity;

    /**
     * 操作结果 （true：成功， false：失败）
     */
    public boolean isSuccess;

    /**
     * 错误信息
     */
    public String errorMessage;

    /**
     * 操作摘要
     */
    public String summary;

    /**
     * 邮件元数据
     */
    public MailMetaDataModel mailMetaData;

    /**
     * 版本号
     */
    public String version;

    /**
     * 客户端User-Agent
     */
    public String userAgent;

    /**
     * 唯一客户端标识
     */
    public String fingerprint;

    /**
     * 时间戳
     */
    public long timestamp;

    /**
     * 应用ID
     */
    public String appId;

    /**
     * 其他数据
     */
    public Object properties;

    /**
     * Nested holder for the mail a log entry refers to; being static, it can be created without an
     * outer instance.
     */
    public static class MailMetaDataModel {

        /**
         * 文件夹名称
         */
        public String folder;

        /**
         * Server邮件ID
         */
        public String envelopeId;

        /**
         * 邮件主题
         */
        public String subject;

        /**
         * （发送）邮件地址
         */
        public String fromAddress;


        /**
         * Recipient addresses as plain strings, alongside the single fromAddress; null until a
         * caller assigns a list.
         */
        public List<String> toAddresses;
    }




}

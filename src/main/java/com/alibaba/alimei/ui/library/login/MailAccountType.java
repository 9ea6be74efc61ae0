package com.alibaba.alimei.ui.library.login;

/**
 * 邮件账户类型
 */
public enum MailAccountType {

    /**
     * 阿里邮箱(AliMail)
     */
    ALIMAIL,

    /**
     * QQ邮箱
     */
    QQ,

    /**
     * Gmail邮箱
     */
    GMAIL,

    /**
     * 其他常用邮箱
     */
    OTHERS;

}

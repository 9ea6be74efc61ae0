/*
 * Describes a mail-list top filter: a tag string plus a filter type, one of the constants 0 to 4.
 */
package com.alibaba.alimei.sdk.model;

/**
 * (Mail List 顶部过滤)
 */
public class MailFilterModel {

    public static final int MailMain = 0;
    public static final int MailImportant = 1;
    public static final int MailUnread = 2;
    public static final int MailAttachment = 3;
    public static final int MailFollowup = 4;

    public String mTag ;
    public int mFilterType ;
}

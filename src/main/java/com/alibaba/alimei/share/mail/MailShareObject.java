package com.alibaba.alimei.share.mail;

/**
 * A mail share asked for by page script: the title becomes the subject, desc the body.
 */
public class MailShareObject {
    public String title;
    public String desc;
}

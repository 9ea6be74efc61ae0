/*
 * Plain data holder for the extra fields of a push message: mail and calendar ids, sender,
 * receiver, subject, summary, read flag, start time and target URL.
 */
package com.alibaba.alimei.lanucher.agoo.model;

public class AgooPushExtModel {

    public String email;

    public String mailId;

    public long startTime;

    public String alimeiSdkData;

    public String summary;

    public String subject;

    public String fromMail;

    public String fromName;

    public String read;

    public String calendarId;

    public String receiverMail;

    public String targetUrl;
}

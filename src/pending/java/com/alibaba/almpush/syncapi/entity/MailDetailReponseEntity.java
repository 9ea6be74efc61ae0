/*
 * Response entity that adds one Mail to the BaseResponseEntity fields.
 */
package com.alibaba.almpush.syncapi.entity;

public class MailDetailReponseEntity extends BaseResponseEntity {
    public Mail mail;
}

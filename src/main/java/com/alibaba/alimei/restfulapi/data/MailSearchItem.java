package com.alibaba.alimei.restfulapi.data;

/**
 * One mail of a server search answer (mailList): the mail's fields as the sync answers carry them.
 */
public class MailSearchItem extends Mail {
}

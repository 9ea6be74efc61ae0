package com.alibaba.alimei.sdk.sender;

/**
 * <p>
 *     A Sender Type Indicate Where Your Mail Is Sending By What Client.
 * </p>
 */
public enum OriginSender {
    /**
     * Each value names the client that a mail is sent from.
     */
    Mail,
    QuickIM
}

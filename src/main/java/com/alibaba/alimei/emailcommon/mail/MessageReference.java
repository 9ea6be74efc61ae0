package com.alibaba.alimei.emailcommon.mail;

/**
 * A reference to a stored message, which Message drops whenever its uid changes. Nothing reads
 * one yet, so it holds no fields.
 */
public class MessageReference {
}

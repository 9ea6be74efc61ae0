/*
 * Abstract base for the parts that a multipart body holds.
 */
package com.alibaba.alimei.emailcommon.mail;

public abstract class BodyPart implements Part {}

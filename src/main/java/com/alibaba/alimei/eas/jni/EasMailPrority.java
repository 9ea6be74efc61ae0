package com.alibaba.alimei.eas.jni;

/**
 * Priority of an EasMail (MailDataConverter.toPriority maps the message priority 1 to IMPORTANT).
 */
public enum EasMailPrority {

    NORMAL,
    IMPORTANT;
}

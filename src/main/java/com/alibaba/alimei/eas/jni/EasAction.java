package com.alibaba.alimei.eas.jni;

/**
 * What an EasMail handed to the mail service is: UNKNOWN until the sender sets it.
 */
public enum EasAction {

    UNKNOWN;
}

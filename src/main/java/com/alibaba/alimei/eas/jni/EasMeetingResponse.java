package com.alibaba.alimei.eas.jni;

/**
 * Answer to a meeting invitation sent by respondToMeeting.
 */
public enum EasMeetingResponse {

    NO_RESPONSE,
    ACCECPTED,
    DECLINED,
    TENTATIVE;
}

package com.alibaba.cloudmail;

/**
 * Intent extra keys of the oldest screens (image attachment viewer).
 */
public final class IntentExtras {
    public static final String ATTACHMENT_ID = "attachment_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String ACCOUNT_ID = "account_id";
    /** A Bundle holding IMAGE_LIST (image uri strings) and CURRENT_POSITION (the first shown). */
    public static final String IMAGE_BUNDLE = "image_bundle";
    public static final String IMAGE_LIST = "image_list";
    public static final String CURRENT_POSITION = "current_position";

    private IntentExtras() {
    }
}

package com.aliyun.calendar.widget;

/**
 * The title and message string resources of a confirmation dialog.
 */
public class DialogTexts {

    public final int titleRes;
    public final int messageRes;

    public DialogTexts(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }
}

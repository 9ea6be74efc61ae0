package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Further resource ids of the UI library; each constant is named after its id value.
 */
public final class UiExtraResourceIds {
    /**
     * Same rules as UiResourceIds: the values are copied into callers at compile time.
     */
    public static final int RES_2131886861 = 2131886861;
    public static final int RES_2131886871 = 2131886871;
    public static final int RES_2131886882 = 2131886882;

    // Resources named by the screens that read them.
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int mail_more_action_animations = R.style.mail_more_action_animations;
}

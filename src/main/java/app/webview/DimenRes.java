/*
 * Keeps dimension resource ids in static constants, each under its resource's own name, so sizes
 * are looked up through these fields.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * Dimen resources named by their readers.
 */
public final class DimenRes {

    /**
     * These two upper-case names sit beside camel-case and snake-case ones; each still equals its
     * resource name exactly.
     */
    public static final int SPACING = R.dimen.SPACING;
    public static final int TEXT_SIZE_DEFAULT = R.dimen.TEXT_SIZE_DEFAULT;
    /**
     * The height comes from the snake-case attach_divider_height and the width from the camel-case
     * attachmentDividerWidth; they are two separate resources.
     */
    public static final int attach_divider_height = R.dimen.attach_divider_height;
    public static final int attachmentDividerWidth = R.dimen.attachmentDividerWidth;
    public static final int attachmentItemHeight = R.dimen.attachmentItemHeight;
    public static final int attachmentItemWidth = R.dimen.attachmentItemWidth;
    public static final int buttonInnerPadding = R.dimen.buttonInnerPadding;
    public static final int buttonPadding = R.dimen.buttonPadding;
    public static final int buttonTextSize = R.dimen.buttonTextSize;
    public static final int flowMinWidth = R.dimen.flowMinWidth;
    public static final int flowSpacing = R.dimen.flowSpacing;
    public static final int itemHorizontalSpace = R.dimen.itemHorizontalSpace;
    public static final int itemVerticalSpace = R.dimen.itemVerticalSpace;

    private DimenRes() {
    }
}

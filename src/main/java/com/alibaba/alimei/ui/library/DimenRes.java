/*
 * Collects the dimension resource ids of the mail screens behind one holder, so code writes
 * DimenRes.x instead of R.dimen.x. Each field is a resource id, not a size: callers resolve it
 * through Resources, where getDimension returns a float in pixels, getDimensionPixelOffset
 * truncates it, and getDimensionPixelSize rounds it and keeps any nonzero size at least one pixel.
 * The class keeps no state and cannot be instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Dimension resources of the mail screens.
 */
public final class DimenRes {

    /**
     * Every field copies the id of the same-named R.dimen entry, so deleting or renaming a
     * dimension resource fails the build in this file even when no screen reads the constant.
     */
    public static final int actionBarHeight = R.dimen.actionBarHeight;
    public static final int alm_card_horizontal_margin = R.dimen.alm_card_horizontal_margin;
    public static final int alm_mail_item_card_padding = R.dimen.alm_mail_item_card_padding;
    public static final int alm_mail_item_meeting_divider_height = R.dimen.alm_mail_item_meeting_divider_height;
    public static final int alm_mail_item_meeting_padding_small = R.dimen.alm_mail_item_meeting_padding_small;
    /**
     * Values come from the resource in dp or sp and are scaled on lookup: a 16dp entry on a screen
     * of density 3.0 resolves to 48 pixels, and the same entry at density 1.5 resolves to 24.
     */
    public static final int alm_mail_item_row_height = R.dimen.alm_mail_item_row_height;
    public static final int alm_mail_list_item_action_icon_text_size = R.dimen.alm_mail_list_item_action_icon_text_size;
    public static final int alm_mail_list_item_attach_margin_bottom = R.dimen.alm_mail_list_item_attach_margin_bottom;
    public static final int alm_mail_list_item_attach_margin_top = R.dimen.alm_mail_list_item_attach_margin_top;
    public static final int alm_mail_list_item_avatar_badge_text_size = R.dimen.alm_mail_list_item_avatar_badge_text_size;
    public static final int alm_mail_list_item_avatar_end_padding = R.dimen.alm_mail_list_item_avatar_end_padding;
    public static final int alm_mail_list_item_avatar_height = R.dimen.alm_mail_list_item_avatar_height;
    public static final int alm_mail_list_item_avatar_top_margin = R.dimen.alm_mail_list_item_avatar_top_margin;
    public static final int alm_mail_list_item_avatar_width = R.dimen.alm_mail_list_item_avatar_width;
    public static final int alm_mail_list_item_conversation_icon_left_padding = R.dimen.alm_mail_list_item_conversation_icon_left_padding;
    public static final int alm_mail_list_item_icon_padding = R.dimen.alm_mail_list_item_icon_padding;
    public static final int alm_mail_list_item_icon_size = R.dimen.alm_mail_list_item_icon_size;
    /**
     * Text size entries resolve to pixels like any other dimension; passing the result to
     * TextView.setTextSize without TypedValue.COMPLEX_UNIT_PX would scale it a second time as sp.
     */
    public static final int alm_mail_list_item_icon_text_size = R.dimen.alm_mail_list_item_icon_text_size;
    public static final int alm_mail_list_item_padding_end = R.dimen.alm_mail_list_item_padding_end;
    public static final int alm_mail_list_item_padding_start = R.dimen.alm_mail_list_item_padding_start;
    public static final int alm_mail_list_item_padding_vertical = R.dimen.alm_mail_list_item_padding_vertical;
    public static final int alm_mail_list_item_row_padding = R.dimen.alm_mail_list_item_row_padding;
    public static final int alm_mail_list_item_row_subject_text_size = R.dimen.alm_mail_list_item_row_subject_text_size;
    public static final int alm_mail_list_item_small_avatar_size = R.dimen.alm_mail_list_item_small_avatar_size;
    public static final int alm_mail_list_item_snippet_margin_top = R.dimen.alm_mail_list_item_snippet_margin_top;
    public static final int alm_mail_list_item_spacing_small = R.dimen.alm_mail_list_item_spacing_small;
    public static final int alm_mail_list_item_status_margin_top = R.dimen.alm_mail_list_item_status_margin_top;
    public static final int alm_mail_list_item_subject_text_size = R.dimen.alm_mail_list_item_subject_text_size;
    public static final int alm_mail_list_item_subline_text_size = R.dimen.alm_mail_list_item_subline_text_size;
    public static final int alm_mail_list_item_tag_size = R.dimen.alm_mail_list_item_tag_size;
    public static final int alm_mail_list_item_time_text_size = R.dimen.alm_mail_list_item_time_text_size;
    public static final int alm_mail_list_item_title_margin = R.dimen.alm_mail_list_item_title_margin;
    public static final int alm_mail_list_item_urgent_icon_text_size = R.dimen.alm_mail_list_item_urgent_icon_text_size;
    public static final int alm_mail_list_view_item_delete_container_padding = R.dimen.alm_mail_list_view_item_delete_container_padding;
    public static final int alm_mail_list_view_item_delete_icon_right_padding = R.dimen.alm_mail_list_view_item_delete_icon_right_padding;
    public static final int avatarTextSize = R.dimen.avatarTextSize;
    /**
     * dividerHeight and dividerHeightRes are two separate entries, and headerDividerHeight is a
     * third; each can change without the others.
     */
    public static final int dividerHeight = R.dimen.dividerHeight;
    public static final int dividerHeightRes = R.dimen.dividerHeightRes;
    public static final int dividerPaddingHorizontal = R.dimen.dividerPaddingHorizontal;
    public static final int dividerPaddingVertical = R.dimen.dividerPaddingVertical;
    public static final int headerDividerHeight = R.dimen.headerDividerHeight;
    public static final int historyButtonHorizontalSpacing = R.dimen.historyButtonHorizontalSpacing;
    public static final int historyButtonVerticalSpacing = R.dimen.historyButtonVerticalSpacing;
    /**
     * The two image check code entries form a width and height pair, but nothing here ties them,
     * so keeping their ratio is up to the resources.
     */
    public static final int imageCheckCodeHeight = R.dimen.imageCheckCodeHeight;
    public static final int imageCheckCodeWidth = R.dimen.imageCheckCodeWidth;
    public static final int listHeaderHeight = R.dimen.listHeaderHeight;
    public static final int loginDropDownOffset = R.dimen.loginDropDownOffset;
    public static final int mailui_common_list_space = R.dimen.mailui_common_list_space;
    /**
     * menuFixedWidth and menuWidth are distinct entries, so a view sized by one does not follow
     * changes to the other.
     */
    public static final int menuFixedWidth = R.dimen.menuFixedWidth;
    public static final int menuWidth = R.dimen.menuWidth;
    public static final int minScrollOffset = R.dimen.minScrollOffset;
    public static final int redDotSize = R.dimen.redDotSize;
    public static final int refreshTriggerOffset = R.dimen.refreshTriggerOffset;
    public static final int stateLabelTextSize = R.dimen.stateLabelTextSize;
    /**
     * swipeEscapeVelocity, minScrollOffset and refreshTriggerOffset are read like any dimension,
     * so their pixel values scale with screen density rather than staying fixed.
     */
    public static final int swipeEscapeVelocity = R.dimen.swipeEscapeVelocity;
    public static final int timeDividerMinHeight = R.dimen.timeDividerMinHeight;
    public static final int timeDividerPaddingLeft = R.dimen.timeDividerPaddingLeft;
    public static final int titleBarHeight = R.dimen.titleBarHeight;
    public static final int toolbarHeight = R.dimen.toolbarHeight;
    public static final int top_view_padding = R.dimen.top_view_padding;
    public static final int unreadLabelTextSize = R.dimen.unreadLabelTextSize;

    /**
     * The private constructor leaves the static ids as the only members to use.
     */
    private DimenRes() {
    }
}

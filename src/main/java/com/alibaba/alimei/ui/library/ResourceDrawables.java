/*
 * Turns drawable resource ids from the app's generated R class into named constants of the UI
 * library, so screens and notifications use these fields instead of R directly. Each field copies
 * one R.drawable id when the class is loaded, and the private constructor means the class is never
 * instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Drawable resources of the mail screens and notifications.
 */
public final class ResourceDrawables {

    /**
     * Keeps the snake_case name of its R entry, as the other snake_case fields below do, while
     * most fields use camelCase names; callers must use each name exactly as written.
     */
    public static final int alm_mail_list_item_count_bg = R.drawable.alm_mail_list_item_count_bg;
    public static final int deleteActionIcon = R.drawable.delete_action_icon;
    public static final int dividerBackground = R.drawable.divider_background;
    public static final int dividerLine = R.drawable.divider_line;
    public static final int emptyImage = R.drawable.empty_image;
    public static final int emptyListIcon = R.drawable.empty_list_icon;
    public static final int emptyViewItemBackground = R.drawable.empty_view_item_background;
    public static final int filterSelectedBackground = R.drawable.filter_selected_background;
    /**
     * The four ic_notification_* fields and the notificationLargeIcon and notificationSmallIcon
     * fields point at different R entries, so picking one set over the other selects different
     * drawables.
     */
    public static final int ic_notification_delete = R.drawable.ic_notification_delete;
    public static final int ic_notification_large = R.drawable.ic_notification_large;
    public static final int ic_notification_read = R.drawable.ic_notification_read;
    public static final int ic_notification_small = R.drawable.ic_notification_small;
    public static final int listSelector = R.drawable.list_selector;
    public static final int mailItemBackground = R.drawable.mail_item_background;
    /**
     * The three badge fields are separate resources; using one in place of another changes which
     * drawable a badge shows.
     */
    public static final int mail_catalog_badge_background = R.drawable.mail_catalog_badge_background;
    public static final int mail_catalog_badge_background_gray = R.drawable.mail_catalog_badge_background_gray;
    public static final int mail_catalog_badge_disable = R.drawable.mail_catalog_badge_disable;
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
    public static final int notificationSmallIcon = R.drawable.notification_small_icon;
    public static final int readActionIcon = R.drawable.read_action_icon;
    public static final int sendFailedIcon = R.drawable.send_failed_icon;
    public static final int sendProgressIcon = R.drawable.send_progress_icon;
    public static final int sendingIcon = R.drawable.sending_icon;
    public static final int sortItemBackground = R.drawable.sort_item_background;
    public static final int swipeItemBackground = R.drawable.swipe_item_background;
    public static final int translateToolBackground = R.drawable.translate_tool_background;

    /**
     * Private, so the class serves only as a holder of these constants.
     */
    private ResourceDrawables() {
    }
}

/*
 * Collects colour resource ids behind one holder, so mail screen code can write ColorRes2.x
 * instead of reaching into R.color. Every field is the int id of a colour resource, not a colour
 * value: a caller resolves it through a Context or Resources, for example ContextCompat.getColor,
 * before painting with it. The class holds no other state, and the private constructor keeps it
 * from being instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * Colour resources of the mail screens.
 */
public final class ColorRes2 {

    /**
     * Each field copies only the id of the same-named entry in R.color, so changing a colour means
     * editing the resource, and removing or renaming a resource breaks the build at its line here
     * even when no screen reads the field.
     */
    public static final int accent = R.color.accent;
    /**
     * accent and accentColor point at two separate resource entries, so changing one leaves the
     * other as it was.
     */
    public static final int accentColor = R.color.accentColor;
    public static final int alm_app_theme = R.color.alm_app_theme;
    public static final int alm_blue_background_86 = R.color.alm_blue_background_86;
    public static final int alm_gray_divider = R.color.alm_gray_divider;
    public static final int alm_gray_light_version1 = R.color.alm_gray_light_version1;
    public static final int alm_gray_weak = R.color.alm_gray_weak;
    public static final int alm_mail_list_item_bg = R.color.alm_mail_list_item_bg;
    public static final int alm_mail_list_item_calendar_icon = R.color.alm_mail_list_item_calendar_icon;
    public static final int alm_mail_list_item_draft_indicator_text_color = R.color.alm_mail_list_item_draft_indicator_text_color;
    public static final int alm_mail_list_item_icon_default = R.color.alm_mail_list_item_icon_default;
    public static final int alm_mail_list_item_icon_encrypt_color = R.color.alm_mail_list_item_icon_encrypt_color;
    public static final int alm_mail_list_item_icon_text_color = R.color.alm_mail_list_item_icon_text_color;
    public static final int alm_mail_list_item_label_flag = R.color.alm_mail_list_item_label_flag;
    public static final int alm_mail_list_item_label_important = R.color.alm_mail_list_item_label_important;
    public static final int alm_mail_list_item_label_text = R.color.alm_mail_list_item_label_text;
    public static final int alm_mail_list_item_snippet_text_color = R.color.alm_mail_list_item_snippet_text_color;
    public static final int alm_mail_list_item_star_marked = R.color.alm_mail_list_item_star_marked;
    public static final int alm_mail_list_item_tag_color = R.color.alm_mail_list_item_tag_color;
    /**
     * alm_mail_time_read and alm_mail_time_unread are separate entries, so the read and unread
     * time text can be recoloured independently.
     */
    public static final int alm_mail_time_read = R.color.alm_mail_time_read;
    public static final int alm_mail_time_unread = R.color.alm_mail_time_unread;
    public static final int alm_text_color_dark = R.color.alm_text_color_dark;
    public static final int alm_text_color_super_light = R.color.alm_text_color_super_light;
    public static final int alm_white = R.color.alm_white;
    public static final int checkedColor = R.color.checkedColor;
    public static final int colorSecondary = R.color.colorSecondary;
    public static final int deleteColor = R.color.deleteColor;
    public static final int dividerColor = R.color.dividerColor;
    public static final int doneColor = R.color.doneColor;
    public static final int draftPrefixColor = R.color.draftPrefixColor;
    public static final int flaggedTagColor = R.color.flaggedTagColor;
    public static final int folderNameEnabled = R.color.folderNameEnabled;
    public static final int footerTextColor = R.color.footerTextColor;
    public static final int headingText = R.color.headingText;
    public static final int highlightColor = R.color.highlightColor;
    public static final int importantLabelColor = R.color.importantLabelColor;
    public static final int importantTagColor = R.color.importantTagColor;
    public static final int indexBarText = R.color.indexBarText;
    public static final int itemText = R.color.itemText;
    public static final int markDefaultBackground = R.color.markDefaultBackground;
    public static final int markFlaggedBackground = R.color.markFlaggedBackground;
    public static final int markImportantBackground = R.color.markImportantBackground;
    public static final int menuBackground = R.color.menuBackground;
    public static final int moveBackground = R.color.moveBackground;
    public static final int name_color = R.color.name_color;
    public static final int noActionBackground = R.color.noActionBackground;
    public static final int previewText = R.color.previewText;
    public static final int same_org_name_color = R.color.same_org_name_color;
    public static final int selectedItemColor = R.color.selectedItemColor;
    /**
     * sender_name_external and sender_name_normal are independent ids; nothing in this class
     * decides which one a sender gets.
     */
    public static final int sender_name_external = R.color.sender_name_external;
    public static final int sender_name_normal = R.color.sender_name_normal;
    public static final int smimeDescNormal = R.color.smimeDescNormal;
    public static final int smimeStatusError = R.color.smimeStatusError;
    public static final int smimeStatusNormal = R.color.smimeStatusNormal;
    /**
     * The three snackbar entries keep the Res suffix in both field and resource name, yet like
     * every field here they hold a colour resource id, not a resolved colour.
     */
    public static final int snackbarActionRes = R.color.snackbarActionRes;
    public static final int snackbarBackgroundRes = R.color.snackbarBackgroundRes;
    public static final int snackbarTextRes = R.color.snackbarTextRes;
    public static final int stateLabelColor = R.color.stateLabelColor;
    public static final int status_color = R.color.status_color;
    public static final int status_unread_color = R.color.status_unread_color;
    public static final int tagEmptyColor = R.color.tagEmptyColor;
    public static final int timeDividerBackground = R.color.timeDividerBackground;
    public static final int timeDividerTextColor = R.color.timeDividerTextColor;
    public static final int title_text = R.color.title_text;
    public static final int toggleReadColor = R.color.toggleReadColor;
    public static final int uncheckedColor = R.color.uncheckedColor;

    /**
     * Fields above are kept in alphabetical order, which has no effect at runtime, so a new colour
     * can go at its sorted place; the private constructor leaves the static ids as the only
     * members to use.
     */
    private ColorRes2() {
    }
}

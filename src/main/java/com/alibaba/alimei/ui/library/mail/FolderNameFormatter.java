package com.alibaba.alimei.ui.library.mail;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.cloudmail.R;

/**
 * Names a folder or tag as the mail screens show it: the system folders (inbox 0, drafts 3,
 * outbox 4, sent 5, trash 6, junk 7) by their localized name, every other folder by the name it
 * carries; the important (11) and follow-up (1) tags by their labels.
 */
public final class FolderNameFormatter {

    private FolderNameFormatter() {
    }

    /**
     * The localized name of a system folder type, or 0 for a folder named by the user.
     */
    private static int systemNameRes(int type) {
        switch (type) {
            case 0:
                return R.string.mailui_folder_inbox;
            case 3:
                return R.string.mailui_folder_drafts;
            case 4:
                return R.string.mailui_folder_outbox;
            case 5:
                return R.string.mailui_folder_sent;
            case 6:
                return R.string.mailui_folder_trash;
            case 7:
                return R.string.mailui_folder_junk;
            default:
                return 0;
        }
    }

    public static String format(Context context, int type, String name) {
        int res = systemNameRes(type);
        if (res != 0 && context != null) {
            return context.getString(res);
        }
        return name;
    }

    public static String formatFolderName(Context context, int type, String name) {
        return format(context, type, name);
    }

    public static String getDisplayName(Context context, int type, String name) {
        return format(context, type, name);
    }

    public static String formatTagName(Context context, String tagId, String displayName) {
        if (context != null) {
            if (TextUtils.equals("11", tagId)) {
                return context.getString(UiResourceIds.importantTitle);
            }
            if (TextUtils.equals("1", tagId)) {
                return context.getString(UiResourceIds.followTitle);
            }
        }
        return displayName;
    }

    /**
     * The icon of a folder row (the row's name says which folder it is).
     */
    public static int getTypeTextRes(int type) {
        return R.string.mail_list_folder_icon;
    }

    public static int getTypeColorRes(int type, boolean enabled) {
        return enabled ? R.color.mailui_folder_type_enabled : R.color.mailui_folder_type_disabled;
    }
}

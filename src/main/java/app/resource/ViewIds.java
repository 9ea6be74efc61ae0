/*
 * Holds the view ids that are looked up with findViewById in the dialog and file picker layouts.
 * titleBar reads the same R.id.titleBar as app.resources4.ViewIds.titleBar, so both fields hold
 * one value.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * View ids of the app's dialog and file picker layouts.
 */
public final class ViewIds {
    public static final int buttonContainer = R.id.buttonContainer;
    public static final int customContainer = R.id.customContainer;
    public static final int file_check_icon = R.id.file_check_icon;
    public static final int file_icon = R.id.file_icon;
    public static final int file_info = R.id.file_info;
    public static final int file_name = R.id.file_name;
    public static final int message = R.id.message;
    public static final int messageLayout = R.id.messageLayout;
    public static final int progress = R.id.progress;
    public static final int title = R.id.title;
    public static final int titleBar = R.id.titleBar;

    private ViewIds() {
    }
}

package oc;

import com.alibaba.cloudmail.R;

/** Layouts of the permission screens: the check activity and the rationale dialog. */
public final class LayoutIds {
    public static final int permissionCheck = R.layout.permission_check;
    public static final int confirmDialog = R.layout.alilang_alert_dialog;

    private LayoutIds() {
    }
}

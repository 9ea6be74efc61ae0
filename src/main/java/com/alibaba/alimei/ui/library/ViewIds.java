/*
 * Gives R.id values library-side names, so screens can look up their views through these
 * constants. The class holds no state and is never instantiated.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

/**
 * View ids that the compose, detail and password screens look up.
 */
public final class ViewIds {

    /**
     * The upper-case fields keep the exact names of their R entries; renaming one breaks the
     * lookups that use it.
     */
    public static final int BACK = R.id.BACK;
    public static final int main_store = R.id.main_store;
    public static final int VERIFY_CODE_IMAGE = R.id.VERIFY_CODE_IMAGE;
    public static final int SUBMIT_BUTTON = R.id.SUBMIT_BUTTON;
    public static final int OLD_PASSWORD_EDIT = R.id.OLD_PASSWORD_EDIT;
    public static final int NEW_PASSWORD_EDIT = R.id.NEW_PASSWORD_EDIT;
    public static final int CONFIRM_PASSWORD_EDIT = R.id.CONFIRM_PASSWORD_EDIT;
    public static final int VERIFY_CODE_EDIT = R.id.VERIFY_CODE_EDIT;
    public static final int eventCardView = R.id.eventCardView;
    public static final int cancelButton = R.id.cancelButton;
    public static final int ccBccLayout = R.id.ccBccLayout;
    public static final int senderLayout = R.id.senderLayout;
    public static final int signatureLayout = R.id.signatureLayout;
    public static final int itemText = R.id.itemText;

    private ViewIds() {
    }
}

/*
 * Holds layout resource ids as static int constants. Two are raw integers set in the static block,
 * and the rest are copied from the generated R.layout class.
 */
package com.alibaba.alimei.ui.library;

import com.alibaba.cloudmail.R;

public final class LayoutIds {
    public static final int firstLayoutId;
    public static final int secondLayoutId;

    static {
        // These two are literals rather than R references, so they stay fixed even if the
        // generated R ids change.
        firstLayoutId = 2130903051;
        secondLayoutId = 2130903074;
    }

    // Resources named by the screens that read them.
    public static final int dialogListItem = R.layout.dialog_list_item;
    public static final int eventCard = R.layout.event_card;
    public static final int fragment_mail_detail = R.layout.fragment_mail_detail;
    public static final int mail_detail_footer_view = R.layout.mail_detail_footer_view;
    public static final int mail_detail_top_view = R.layout.mail_detail_top_view;
    public static final int mail_more_action_dialog = R.layout.mail_more_action_dialog;
    public static final int mail_more_action_header = R.layout.mail_more_action_header;
    public static final int mail_more_action_icon_desc_item = R.layout.mail_more_action_icon_desc_item;
    public static final int menuAccountHeader = R.layout.menu_account_header;
    public static final int menuFooter = R.layout.menu_footer;
}

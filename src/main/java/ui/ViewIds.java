/*
 * Collects as constants the view ids of the login and public-account screens, from the root,
 * header and logo down to the inputs, buttons, account list and loading views, so screen code
 * looks views up through these names.
 */
package ui;

import com.alibaba.cloudmail.R;

/** View ids of the Alilang login and public-account screens. */
public final class ViewIds {
    public static final int login_root = R.id.alilang_login_root;
    public static final int header_layout = R.id.alilang_header_layout;
    public static final int logo_image = R.id.alilang_logo_image;
    public static final int login_loading = R.id.alilang_login_loading;
    public static final int login_form = R.id.alilang_login_form;
    public static final int account_input = R.id.alilang_account_input;
    public static final int password_input = R.id.alilang_password_input;
    public static final int show_password = R.id.alilang_show_password;
    public static final int login_button = R.id.alilang_login_button;
    public static final int reset_password = R.id.alilang_reset_password;
    public static final int popup_anchor = R.id.alilang_popup_anchor;
    public static final int one_step_login = R.id.alilang_one_step_login;
    public static final int footer_container = R.id.alilang_footer_container;
    public static final int title_bar_container = R.id.alilang_title_bar_container;
    public static final int account_header = R.id.alilang_account_header;
    public static final int account_list = R.id.alilang_account_list;
    public static final int retry_button = R.id.alilang_retry_button;
    public static final int loading_view = R.id.alilang_loading_view;

    /**
     * Private constructor: the class holds only static constants and is never instantiated.
     */
    private ViewIds() {
    }
}

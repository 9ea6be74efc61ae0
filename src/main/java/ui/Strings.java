/*
 * Names the string resources of the login and public-account screens: the page title, messages for
 * an unavailable account, an install prompt with its confirm and cancel labels, a denied
 * permission and a failed one-step login.
 */
package ui;

import com.alibaba.cloudmail.R;

/** Strings of the Alilang login and public-account screens. */
public final class Strings {
    public static final int public_account_title = R.string.alilang_public_account_title;
    public static final int account_unavailable = R.string.alilang_account_unavailable;
    public static final int install_alilang_message = R.string.alilang_install_message;
    public static final int install_confirm = R.string.alilang_install_confirm;
    public static final int install_cancel = R.string.alilang_install_cancel;
    public static final int permission_denied = R.string.alilang_permission_denied;
    public static final int one_step_login_error = R.string.alilang_one_step_login_error;

    private Strings() {
    }
}

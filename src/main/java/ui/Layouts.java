/*
 * Gives the login screen, the public-account screen and one row of its account list their layout
 * resources.
 */
package ui;

import com.alibaba.cloudmail.R;

/** Layouts of the Alilang login screens. */
public final class Layouts {
    public static final int activity_login = R.layout.alilang_login_activity;
    public static final int activity_public_account = R.layout.alilang_public_account_activity;
    public static final int item_public_account = R.layout.alilang_public_account_item;

    private Layouts() {
    }
}

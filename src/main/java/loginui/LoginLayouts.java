package loginui;

import com.alibaba.cloudmail.R;

/** Layouts of the second-auth screen. */
public final class LoginLayouts {
    public static final int activity_second_auth = R.layout.alilang_second_auth_activity;

    private LoginLayouts() {
    }
}

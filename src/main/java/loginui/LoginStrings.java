/*
 * Gives the app's generated string ids short names for the second-auth screen: the title, the
 * resend and countdown labels, and the phone-number text.
 */
package loginui;

import com.alibaba.cloudmail.R;

/** Strings of the second-auth screen. */
public final class LoginStrings {
    public static final int alaccount_security_check = R.string.alilang_security_check;
    public static final int wm_bl_resend_sms_code = R.string.alilang_resend_sms_code;
    public static final int wm_bl_count_down_sms = R.string.alilang_count_down_sms;
    public static final int second_auth_phone_number = R.string.alilang_second_auth_phone_number;

    private LoginStrings() {
    }
}

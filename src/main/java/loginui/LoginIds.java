/*
 * Gives the app's generated view ids short names, so the second-auth screen code can refer to its
 * views without naming the app's R class. The private constructor keeps the holder from being
 * instantiated.
 */
package loginui;

import com.alibaba.cloudmail.R;

/** View ids of the second-auth screen. */
public final class LoginIds {
    public static final int title_frame = R.id.alilang_title_frame;
    public static final int phone_code_layout = R.id.alilang_phone_code_layout;
    public static final int edit_text_phone = R.id.alilang_edit_text_phone;
    public static final int text_phone_number = R.id.alilang_text_phone_number;
    public static final int btn_resend_sms = R.id.alilang_btn_resend_sms;
    public static final int edit_text_code = R.id.alilang_edit_text_code;
    public static final int btn_submit = R.id.alilang_btn_submit;

    private LoginIds() {
    }
}

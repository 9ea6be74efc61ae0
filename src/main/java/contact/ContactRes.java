package contact;

import com.alibaba.cloudmail.R;

/**
 * Texts and menu icons of the contact detail screen.
 */
public final class ContactRes {

    public static final int add_black_user = R.string.ct_res_add_black_user;
    public static final int add_black_user_message = R.string.ct_res_add_black_user_message;
    public static final int add_black_user_title = R.string.ct_res_add_black_user_title;
    public static final int add_contact = R.string.ct_res_add_contact;
    public static final int add_failure = R.string.ct_res_add_failure;
    public static final int add_success = R.string.ct_res_add_success;
    public static final int delete_contact = R.string.ct_res_delete_contact;
    public static final int delete_failure = R.string.ct_res_delete_failure;
    public static final int delete_success = R.string.ct_res_delete_success;
    public static final int edit_contact = R.string.ct_res_edit_contact;
    public static final int email_copied = R.string.ct_res_email_copied;
    public static final int ic_add_black_user = R.string.ct_res_ic_add_black_user;
    public static final int ic_add_contact = R.string.ct_res_ic_add_contact;
    public static final int ic_delete_contact = R.string.ct_res_ic_delete_contact;
    public static final int ic_edit_contact = R.string.ct_res_ic_edit_contact;
    public static final int ic_remove_black_user = R.string.ct_res_ic_remove_black_user;
    public static final int remove_black_user = R.string.ct_res_remove_black_user;

    private ContactRes() {
    }
}

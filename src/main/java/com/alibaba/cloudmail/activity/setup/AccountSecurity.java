/*
 * Shows the security or password-expiry prompt for one account and then finishes. onCreate reads
 * the account id and three flags from the launch intent and clears the security notification. It
 * finishes at once when the id is missing or the account no longer exists. If the expiring or
 * expired flag is set, it shows PasswordExpirationDialog. Otherwise, for an account with security
 * hold flags, it shows SecurityNeededDialog when the dialog flag is set or calls enforcePolicy
 * directly, and it finishes for any other account. Both dialogs cast their host to AccountSecurity
 * and end by finishing the activity.
 */
package com.alibaba.cloudmail.activity.setup;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.SecurityPolicy;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.view.CustomDialog;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

/**
 * The AccountSecurity activity asks the user to take care of the security
 * settings or the password of an account. It is presented only when needed.
 *
 * NOTE: This is a "utility" activity so it should (always) call finish()
 */
public class AccountSecurity extends BaseUserTrackFragmentActivity {
    /**
     * Loaded in onCreate and read by SecurityNeededDialog's buttons through the host activity; it
     * stays null when no account id was passed or no account exists for the id.
     */
    private Account account;
    private boolean expiredChecked = false;
    private boolean expiringChecked = false;
    private boolean securityChecked = false;
    /**
     * Intent extra keys; createIntent puts only the account id and the dialog flag, so the
     * expiring and expired flags read in onCreate stay false unless a caller adds them under these
     * keys.
     */
    private static final String ACCOUNT_KEY = "ACCOUNT_ID";
    private static final String DIALOG_KEY = "SHOW_DIALOG";
    private static final String EXPIRING_KEY = "EXPIRING";
    private static final String EXPIRED_KEY = "EXPIRED";
    
    /**
     * Builds the launch intent; showDialog decides whether an account with a security hold first
     * sees SecurityNeededDialog or goes straight to enforcePolicy.
     */
    public static Intent createIntent(Context context, long accountId, boolean showDialog) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(ACCOUNT_KEY, accountId);
        intent.putExtra(DIALOG_KEY, showDialog);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(AccountSecurity.class.getSimpleName());
        Intent intent = getIntent();
        // -1 is the sentinel for an intent without an account id, checked just below.
        long accountId = intent.getLongExtra(ACCOUNT_KEY, -1);
        boolean userNotify = intent.getBooleanExtra(DIALOG_KEY, false);
        boolean expiringCheck = intent.getBooleanExtra(EXPIRING_KEY, false);
        boolean expiredCheck = intent.getBooleanExtra(EXPIRED_KEY, false);
        
        SecurityPolicy policy = SecurityPolicy.getInstance(AccountSecurity.this);
        // The notification is cleared before any early finish, so even a launch with a missing or
        // unknown account removes it.
        policy.clearNotification();
        // if no account given, we're done
        if (accountId == -1) {
            finish();
            return;
        }

        // if account has been deleted, we're done
        account = Account.getAccountById(this, accountId);
        if (account == null) {
            finish();
            return;
        }

        // show password expiring or expired notification dialog.
        if (expiringCheck || expiredCheck) {
            final FragmentManager fm = getSupportFragmentManager();
            // If the dialog is displayed, don't try to display it again (this can happen at
            // screen rotation, for example)
            if (fm.findFragmentByTag("password_expiration") == null) {
                // When both flags are set, the expired flag decides the dialog's text, so the user
                // sees the expired title and message rather than the warning.
                PasswordExpirationDialog dlg = PasswordExpirationDialog.newInstance(account.accountName, expiredCheck);
                dlg.show(fm, "password_expiration");
            }
            return; // Don't enforce policy here; the dialog finishes the activity
        } else {
        
            // If the account still has a security hold
            if (account.securityHoldFlags != 0) {
                // If user hits OK, try to enforce the policy.
                if (userNotify) {
                    final FragmentManager fm = getSupportFragmentManager();
                    // Same recreation guard as the expiration branch, under this dialog's own tag.
                    if (fm.findFragmentByTag("security_needed") == null) {
                        SecurityNeededDialog dlg = SecurityNeededDialog.newInstance(account.accountName);
                        dlg.show(fm, "security_needed");
                    }
                    return; // do not enforce policy immediately here, but only sent from dialog
        
                } else {
                   // Without the dialog flag, a held account goes straight to enforcePolicy, which
                   // finishes the activity.
                   enforcePolicy(account);
              }
            }
        
            // Otherwise we're done
            else {
               finish();
            }
        }
    }

    /**
     * Any returning result leads to enforcePolicy and so to finish(), whatever its request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // have another try getting account security
        enforcePolicy(account);
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Clears the security notification again and finishes the activity; onActivityResult, the
     * dialog-free hold path of onCreate and the OK button of SecurityNeededDialog all end here.
     */
    private void enforcePolicy(Account account) {
        SecurityPolicy policy = SecurityPolicy.getInstance(AccountSecurity.this);
        Account.getDefaultAccountId(this);
        policy.clearNotification();
        
        finish();
    }    
    
    
    /**
     * The dialog is displayed to the user only in the event that we need a reason to tell them
     * that they must care about their security settings.  The user can simply accept, or deny.
     */
    public static class SecurityNeededDialog extends DialogFragment {
        /**
         * Built in onCreateView; only its view is handed to the fragment as content.
         */
        private CustomDialog dialog;

        /**
         * Create the dialog and insert the proper message.
         */
        public static SecurityNeededDialog newInstance(String accountName) {
            // The account name goes into the fragment arguments so it is still there when the
            // fragment is recreated with the activity.
            SecurityNeededDialog dialog = new SecurityNeededDialog();
            // STYLE_NO_TITLE removes the DialogFragment's own title, since the CustomDialog view
            // carries the title set in onCreateView.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTranslucent);

            Bundle args = new Bundle();
            args.putString("account_name", accountName);
            dialog.setArguments(args);
            return dialog;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String accountName = getArguments().getString("account_name");
            Context context = getActivity();
            dialog = new CustomDialog(context, false);
            dialog.setTitle(R.string.account_security_dialog_title);
            dialog.setMessage(context.getString(R.string.account_security_dialog_content_fmt, accountName));
            dialog.setPositiveButton(context.getString(R.string.okay_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecurityNeededDialog.this.dismiss();
                    // The cast holds because in this file the dialog is only shown by
                    // AccountSecurity.
                    final AccountSecurity activity = (AccountSecurity) getActivity();
                    // With no account there is nothing to enforce, so the user is simply sent out.
                    if (activity.account == null) {
                        activity.finish();
                        return;
                    }
                    activity.enforcePolicy(activity.account);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecurityNeededDialog.this.dismiss();
                    final AccountSecurity activity = (AccountSecurity) getActivity();
                    if (activity.account == null) {
                        activity.finish();
                        return;
                    }
                    // The account and policy are captured as finals so the runnable given to
                    // Utility.runAsync does not reach back into the activity, which is finished
                    // just below.
                    final Account account = activity.account;
                    final SecurityPolicy policy = SecurityPolicy.getInstance(activity);
                    if (account != null) {
                        Utility.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                policy.onSecurityDeclined(account.accountId);
                            }
                        });
                    }
                    activity.finish();
                }
            });
            // The CustomDialog's view becomes the fragment's content, so the button handlers
            // dismiss the fragment themselves before acting.
            View inflatedView = dialog.getView();
            return inflatedView;
        }

    }

    /**
     * Warns that an account's password is about to expire or has expired; the expired argument
     * picks between the two title and message pairs.
     */
    public static class PasswordExpirationDialog extends DialogFragment {
        private CustomDialog dialog;

        public static PasswordExpirationDialog newInstance(String accountName, boolean expired) {
            PasswordExpirationDialog dialog = new PasswordExpirationDialog();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTranslucent);

            Bundle args = new Bundle();
            args.putString("account_name", accountName);
            args.putBoolean("expired", expired);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String accountName = getArguments().getString("account_name");
            final boolean expiredChecked = getArguments().getBoolean("expired");
            int titleId = expiredChecked ? R.string.password_expired_dialog_title : R.string.password_expire_warning_dialog_title;
            int contentId = expiredChecked ? R.string.password_expired_dialog_content_fmt : R.string.password_expire_warning_dialog_content_fmt;
            Context context = getActivity();
            dialog = new CustomDialog(context, false);
            dialog.setTitle(titleId);
            dialog.setMessage(context.getString(contentId, accountName));
            dialog.setPositiveButton(context.getString(R.string.okay_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordExpirationDialog.this.dismiss();
                    final AccountSecurity activity = (AccountSecurity) getActivity();
                    // ACTION_SET_NEW_PASSWORD opens the system screen for choosing a new password;
                    // it is started with startActivity, not for a result, so onActivityResult is
                    // not reached from here.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            dialog.setNegativeButton(context.getString(R.string.cancel_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordExpirationDialog.this.dismiss();
                    final AccountSecurity activity = (AccountSecurity) getActivity();
                    activity.finish();
                }
            });
            View inflatedView = dialog.getView();
            return inflatedView;
        }

    }
}

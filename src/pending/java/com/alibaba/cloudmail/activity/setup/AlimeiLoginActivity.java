/*
 * Signs a user in with an email address and password, then builds and saves a mail account from
 * the login response before moving on to the welcome screen. Text watchers keep the next button
 * enabled only while both fields hold text, and attemptLogin validates the address, shows a
 * progress dialog, and runs the login call on an AsyncTask. On success setupAccount builds and
 * saves the account, services start, and the task calls onActivityResult(100, -1, null), which
 * runs a MailboxFinder whose every callback ends in returnToWelcome. Failures reuse the open
 * progress dialog through showMessageDialog. progressDialog, hasAccountProfile, accountSetupFailed
 * and tbsUninitOnDestroy are shared between the UI thread and the background task.
 */
package com.alibaba.cloudmail.activity.setup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.alimei.service.EmailServiceUtils;
import com.alibaba.alimei.service.ServiceLauncher;
import com.alibaba.almpush.syncapi.account.AccountSyncHelper;
import com.alibaba.almpush.syncapi.entity.login.LoginResponseEntity;
import com.alibaba.almpush.syncapi.service.SyncServiceManager;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.EmailAddressValidator;
import com.alibaba.cloudmail.ProviderRegistry;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MailboxFinder;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.Welcome;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupEditView;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.mail.AccountSetupHelper;
import com.alibaba.cloudmail.util.DialogUtils;
import com.alibaba.cloudmail.util.LoginTracker;
import com.alibaba.cloudmail.view.CustomDialog;
import com.android.common.content.CalendarContract;
import com.android.emailcommon.mail.h;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.taobao.statistic.TBS;

import java.io.File;

public class AlimeiLoginActivity
  extends Activity
{
  /**
   * Used only by attemptLogin, so a malformed address is rejected before any network call is made.
   */
  private final EmailAddressValidator emailValidator = new EmailAddressValidator();
  
  
  SetupEditView emailView;
  SetupEditView passwordView;
  Button nextButton;
  CustomDialog progressDialog;
  /**
   * returnToWelcome clears this just before opening the welcome screen, so onDestroy skips
   * TBS.uninit on that path; on any other exit TBS is uninitialized.
   */
  private boolean tbsUninitOnDestroy = true;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alimei_login_activity);
    ServiceLauncher.start(this);
    
    nextButton = ((Button) ViewFinder.findView(this, R.id.next));
    // Starts disabled; the two text watchers below re-enable it once neither field is empty.
    nextButton.setEnabled(false);
    
    emailView = ((SetupEditView) ViewFinder.findView(this, R.id.account_email));
    // 33 is the text class combined with the email-address variation (1 | 0x20), and IME option 5
    // is the "next" action.
    emailView.getEditText().setInputType(33);
    emailView.getEditText().setImeOptions(5);
    emailView.setActionIcon(R.drawable.setup_edit_delete_icon_selector);
    // 8 is View.GONE; the clear icon stays hidden until onTextChanged sees text.
    emailView.setIconVisibility(8);
    
    passwordView = ((SetupEditView) ViewFinder.findView(this, R.id.account_password));
    // 129 is the text class plus the password variation bit 0x80, so characters start hidden; the
    // icon handler below flips that bit.
    passwordView.getEditText().setInputType(129);
    passwordView.getEditText().setImeOptions(5);
    passwordView.setIcon(R.drawable.alm_login_password_normal);
    passwordView.setActionIcon(R.drawable.alm_login_password_show_hide);
    
    nextButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        attemptLogin();
      }
    });
    emailView.addTextChangedListener(new TextWatcher()
    {
      public final void afterTextChanged(Editable editable)
      {
        boolean bool;
        // Both watchers repeat this check, so an edit in either field updates the button.
        if ((!emailView.isEmpty()) && (!passwordView.isEmpty()))
        {
          bool = true;
        }
        else
        {
          bool = false;
        }
        AlimeiLoginActivity.this.nextButton.setEnabled(bool);
        EditText editText = AlimeiLoginActivity.this.passwordView.getEditText();
        Editable passwordText = editText.getText();
        int length = passwordText.length();
        // Only warns and does not block login: " abc" or "abc " sets the error, while "a b" does
        // not. The password is later sent untrimmed, whereas the email is trimmed.
        if ((length > 0) && ((passwordText.charAt(0) == ' ') || (passwordText.charAt(length - 1) == ' '))) {
          editText.setError(AlimeiLoginActivity.this.getString(R.string.account_password_spaces_error));
        }
      }
      
      public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
      
      public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
      {
        // 0 is View.VISIBLE and 8 is View.GONE, so the clear icon shows only while the field has
        // text.
        if ((charSequence != null) && (!TextUtils.isEmpty(charSequence))) {
          AlimeiLoginActivity.this.emailView.setActionIconVisibility(0);
        } else {
          AlimeiLoginActivity.this.emailView.setActionIconVisibility(8);
        }
      }
    });
    emailView.setOnActionTouchListener(new View.OnTouchListener()
    {
      public final boolean onTouch(View v, MotionEvent event)
      {
        // Returning false leaves the touch event unconsumed, so the view's normal handling still
        // runs after the text is cleared.
        emailView.getEditText().setText(null);
        return false;
      }
    });
    passwordView.addTextChangedListener(new TextWatcher()
    {
      public final void afterTextChanged(Editable editable)
      {
        boolean bool;
        if ((!emailView.isEmpty()) && (!passwordView.isEmpty()))
        {
          bool = true;
        }
        else
        {
          bool = false;
        }
        AlimeiLoginActivity.this.nextButton.setEnabled(bool);
        EditText editText = AlimeiLoginActivity.this.passwordView.getEditText();
        Editable passwordText = editText.getText();
        int length = passwordText.length();
        if ((length > 0) && ((passwordText.charAt(0) == ' ') || (passwordText.charAt(length - 1) == ' '))) {
          editText.setError(AlimeiLoginActivity.this.getString(R.string.account_password_spaces_error));
        }
      }
      
      public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
      
      public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
      {
        if ((charSequence != null) && (!TextUtils.isEmpty(charSequence))) {
          AlimeiLoginActivity.this.passwordView.setActionIconVisibility(0);
        } else {
          AlimeiLoginActivity.this.passwordView.setActionIconVisibility(8);
        }
      }
    });
    passwordView.setOnActionTouchListener(new View.OnTouchListener()
    {
      public final boolean onTouch(View v, MotionEvent event)
      {
        passwordView.getEditText().setText(null);
        return false;
      }
    });
    passwordView.setOnIconTouchListener(new View.OnTouchListener()
    {
      
      public final boolean onTouch(View v, MotionEvent event)
      {
        int inputType = passwordView.getEditText().getInputType();
        int selection = 0;
        // Captures the current text length so the caret is put back at the end of the password
        // once the input type has been changed.
        if ((passwordView.getText() != null) && (!TextUtils.isEmpty(passwordView.getText()))) {
          selection = passwordView.getText().length();
        }
        // 0x80 is the password variation bit: toggles between hidden and visible text
        if ((inputType & 0x80) != 0)
        {
          // Clearing 0x80 turns 129 into 1, plain visible text; the else branch restores 129.
          passwordView.getEditText().setInputType(inputType &= 0xFFFFFF7F);
          passwordView.setActionIcon(R.drawable.alm_login_password_show);
        }
        else
        {
          passwordView.getEditText().setInputType(inputType | 0x80);
          passwordView.setActionIcon(R.drawable.alm_login_password_show_hide);
        }
        passwordView.getEditText().setSelection(selection);
        return false;
      }
    });
    // When a locked account is stored, the address is fixed to it and cannot be edited. 4
    // (INVISIBLE) hides the clear icon but keeps its space.
    String account = LockManager.getLockedAccount(getApplicationContext());
    if (!TextUtils.isEmpty(account))
    {
      emailView.setText(account);
      emailView.setEnabled(false);
      emailView.setActionIconVisibility(4);
    }
  }
  
  /**
   * Repeats the locked-account setup from onCreate for an instance that is reused through a new
   * intent.
   */
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    
    String account = LockManager.getLockedAccount(getApplicationContext());
    if (!TextUtils.isEmpty(account))
    {
      emailView.setText(account);
      emailView.setEnabled(false);
      emailView.setActionIconVisibility(4);
    }
  }
  
  /**
   * Reached only from a result code of 5; the session id from that response goes to the lock
   * validation screen.
   */
  private void showAccountLock(String sessionId)
  {
    Intent intent = new Intent();
    intent.setClass(this, ValidateAccountLockActivity.class);
    intent.putExtra("sessionId", sessionId);
    startActivity(intent);
  }
  
  protected final void attemptLogin()
  {
    // An invalid trimmed address shows a plain OK dialog, and no progress dialog is created.
    String email = this.emailView.getText().toString().trim();
    if (!this.emailValidator.isValid(email))
    {
      DialogUtils.showOkDialog(this, getString(R.string.alm_login_email_error_title), getString(R.string.alm_login_email_error_content), null);
    }
    else
    {
      // attemptLogin is called from a click on the UI thread, so this runnable runs at once and
      // progressDialog is set before the AsyncTask starts.
      runOnUiThread(new Runnable()
      {
        public final void run()
        {
          // Both callbacks are empty, so the cancel button triggers no extra logic here.
          progressDialog = DialogUtils.createOptionalButtonDialog(AlimeiLoginActivity.this, getString(R.string.alm_login_title), getString(R.string.alm_logining), getString(R.string.cancel_action), null, new DialogUtils.DialogCallBack()
          {
            public final void onNegative() {}
            
            public final void onPositive() {}
          });
          progressDialog.setProgressVisible(true);
        }
      });
      new AsyncTask()
      {
        protected final Object doInBackground(Object[] params)
        {
          // Runs off the UI thread and reads both fields again, trimming the email but not the
          // password.
          LoginResponseEntity loginResp = SyncServiceManager.getInstance().getLoginService().login(Email.appContext, emailView.getText().toString().trim(), passwordView.getText().toString());
          if (loginResp != null)
          {
            int resultCode = loginResp.getLoginResultCode();
            // A response with code 0 that fails validateLoginData falls to the else branch; 0 has
            // no case there, so the default account error is shown.
            if ((resultCode == 0) && (loginResp.validateLoginData()))
            {
              if (resultCode == 0)
              {
                LockManager.resetLockState(getApplicationContext());
                LockManager.clearLockedAccount(getApplicationContext());
                Context applicationContext = getApplicationContext();
                // PostLoginTask is started in parallel while account setup continues on this
                // thread.
                com.android.emailcommon.utility.f.runAsyncParallel(new PostLoginTask(applicationContext));
                // setupAccount reports failure through accountSetupFailed rather than throwing,
                // which is why the flag is checked right after it.
                setupAccount(loginResp, AlimeiLoginActivity.this);
                if (accountSetupFailed)
                {
                  showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.account_error));
                  return null;
                }
                AlimeiLoginActivity activity = AlimeiLoginActivity.this;
                Email.updateServices(activity);
                EmailServiceUtils.startServices(activity);
                ContactController.getInstance(AlimeiLoginActivity.this).request(14, null);
                // True when either the avatar address or the nickname is non-empty;
                // returnToWelcome acts only when this is true.
                hasAccountProfile = (!TextUtils.isEmpty(loginResp.getAvatarAddr())) || (!TextUtils.isEmpty(loginResp.getNickname()));
                ContactController.getInstance(AlimeiLoginActivity.this).request(17, null);
                LoginTracker.recordLogin(AlimeiLoginActivity.this, emailView.getText().toString().trim());
                // requestCode 100 with resultCode -1 (RESULT_OK) passes the early return in
                // onActivityResult and reaches the mailbox-search branch, which posts its work to
                // the UI thread.
                onActivityResult(100, -1, null);
              }
            }
            else
            {
              // -1, 2 and 3 are credential failures. 1 is connectivity, 4 is an account error, and
              // 5 opens the lock validation screen with the session id. Any other code shows the
              // account error.
              switch (resultCode)
              {
                case -1:
                case 2:
                case 3:
                  showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.account_setup_failed_dlg_auth_message));
                  break;
                case 1:
                  showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.connectivity_error));
                  break;
                case 4:
                  showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.account_error));
                  break;
                case 5:
                  // Dismisses the progress dialog instead of rewriting it, because a separate
                  // screen opens next.
                  progressDialog.dismiss();
                  String sessionId = loginResp.getSessionId();
                  showAccountLock(sessionId);
                  break;
                default:
                  showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.account_error));
                  break;
              }
            }
          }
          else
          {
            // A null response is treated as a connectivity failure.
            showMessageDialog(getString(R.string.account_setup_failed_dlg_title), getString(R.string.connectivity_error));
          }
          return null;
        }
      }.execute(new Void[0]);
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // resultCode 0 is RESULT_CANCELED, so a cancelled result, or request code 0, does nothing.
    if ((requestCode == 0) || (resultCode == 0)) {
      return;
    }
    // Request codes 1 and 100 run identical steps.
    if (1 == requestCode) {
      runOnUiThread(new Runnable()
      {
        public final void run()
        {
          // If the progress dialog is no longer showing, no mailbox search starts and
          // returnToWelcome is never reached from here.
          if (progressDialog.isShowing())
          {
            progressDialog.setMessage(R.string.alm_login_sync_folder);
            long accountId = Account.e(AlimeiLoginActivity.this);
            // All four callbacks call returnToWelcome, so the outcome of the search does not
            // change the next step.
            new MailboxFinder(AlimeiLoginActivity.this, accountId, 0, new MailboxFinder.Callback()
            {
              public final void onMailboxNotFound(long id)
              {
                returnToWelcome();
              }
              
              public final void onMailboxFound(long accountId, long mailboxId)
              {
                returnToWelcome();
              }
              
              public final void onAccountSecurityHold(long mailboxId)
              {
                returnToWelcome();
              }
              
              public final void onAccountNotFound()
              {
                returnToWelcome();
              }
            }).start();
          }
        }
      });
    }
    if (requestCode == 100) {
      runOnUiThread(new Runnable()
      {
        public final void run()
        {
          if (progressDialog.isShowing())
          {
            progressDialog.setMessage(R.string.alm_login_sync_folder);
            long accountId = Account.e(AlimeiLoginActivity.this);
            new MailboxFinder(AlimeiLoginActivity.this, accountId, 0, new MailboxFinder.Callback()
            {
              public final void onMailboxNotFound(long id)
              {
                returnToWelcome();
              }
              
              public final void onMailboxFound(long accountId, long mailboxId)
              {
                returnToWelcome();
              }
              
              public final void onAccountSecurityHold(long mailboxId)
              {
                returnToWelcome();
              }
              
              public final void onAccountNotFound()
              {
                returnToWelcome();
              }
            }).start();
          }
        }
      });
    }
  }
  
  /**
   * Safe to call from the background task because the work is posted to the UI thread. An open
   * progress dialog is reset into a titled message with an OK button that dismisses it; otherwise
   * a separate OK dialog is shown.
   */
  protected final void showMessageDialog(final String title, final String message)
  {
    runOnUiThread(new Runnable()
    {
      public final void run()
      {
        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
          progressDialog.reset();
          progressDialog.setTitle(title);
          progressDialog.setMessage(message);
          progressDialog.setProgressVisible(false);
          progressDialog.setPositiveButton(AlimeiLoginActivity.this.getString(R.string.okay_action), new View.OnClickListener()
          {
            public final void onClick(View v)
            {
              progressDialog.dismiss();
            }
          });
        }
        else
        {
          DialogUtils.showOkDialog(AlimeiLoginActivity.this, title, message, null);
        }
      }
    });
  }

  /**
   * Does nothing when hasAccountProfile is false. Otherwise it stops onDestroy from calling
   * TBS.uninit, opens the welcome screen, and finishes this activity.
   */
  protected final void returnToWelcome()
  {
    if (hasAccountProfile)
    {
      this.tbsUninitOnDestroy = false;
      runOnUiThread(new Runnable()
      {
        public final void run()
        {
          Welcome.startWelcomeActivity(AlimeiLoginActivity.this);
          AlimeiLoginActivity.this.finish();
        }
      });
    }
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    
    // Exceptions from dismiss are swallowed, so a dialog that is already gone cannot break
    // teardown.
    if (this.progressDialog != null) {
      try
      {
        this.progressDialog.dismiss();
      }
      catch (Throwable localThrowable) {}
    }
    if (this.tbsUninitOnDestroy) {
      Log.v("tbs uninit", "tbs unint AlimeiLoginActivity");
      TBS.uninit();
    }
  }
  
  /**
   * Set in the login task and read by returnToWelcome.
   */
  protected boolean hasAccountProfile;
  /**
   * Reset to false at the start of every setupAccount call, so it reflects only the latest
   * attempt.
   */
  private boolean accountSetupFailed;
  /**
   * Runs on the login task's thread. It copies the login tokens, resolves server settings for the
   * address's domain, fills incoming and outgoing HostAuth records, saves or updates the account,
   * and registers a sync account when no matching calendar row exists.
   */
  protected final void setupAccount(LoginResponseEntity resp, Context context)
  {
    // Every step of setup sits in this try. Any failure skips the rest, including the account
    // write and the login record at the end, and sets accountSetupFailed.
    accountSetupFailed = false;
    try {
      // The access token, its expiry and the refresh token from the response are handed over
      // before the account object is built.
      Account.a(resp.getAccessToken(), resp.getExpiredTime(), resp.getRefreshToken(), this);
      
      TBS.updateUserAccount(this.emailView.getText().toString());
      Account account = new Account();
      String username = this.emailView.getText().toString().trim();
      TBS.updateUserAccount(username);
      String password = this.passwordView.getText().toString();
      String emailDomain = username.split("@")[1].trim();
      // Lookup order: the registry first, then the bundled product list, then either the EAS or
      // the plain list (a file in the app's files directory before the bundled XML), and finally
      // the default EAS provider.
      PushSettings.ProviderInfo providerInfo = ProviderRegistry.getInstance(this).findProvider(emailDomain);
      String filesDir = getApplicationContext().getFilesDir().getAbsolutePath();
      
      if (providerInfo == null) {
        providerInfo = PushSettings.loadProvider(this, emailDomain, R.xml.providers_product);
      }
      if (providerInfo == null) {
        if (PushSettings.isEasEnabled(this)) {
          PushSettings.prepareEasConfig(this);
          File file = new File(filesDir, 
              "providers_eas.xml");
          if (file.exists()) {
            providerInfo = PushSettings.loadProviderFile(this, emailDomain, file);
            if (providerInfo == null) {
              providerInfo = PushSettings.loadProvider(this, emailDomain, R.xml.providers_eas);
            }
          } else {
            providerInfo = PushSettings.loadProvider(this, emailDomain, R.xml.providers_eas);
          }
        } else {
          File file = new File(filesDir, "providers.xml");
          if (file.exists()) {
            providerInfo = PushSettings.loadProviderFile(this, emailDomain, file);
            if (providerInfo == null) {
              providerInfo = PushSettings.loadProvider(this, emailDomain, R.xml.providers);
            }
          } else {
            providerInfo = PushSettings.loadProvider(this, emailDomain, R.xml.providers);
          }
        }
      }
      
      // When EAS is disabled and every lookup fails, providerInfo stays null, so the next use
      // throws and the outer catch sets accountSetupFailed.
      if (providerInfo == null) {
        if (PushSettings.isEasEnabled(this)) {
          PushSettings.prepareEasConfig(this);
          providerInfo = PushSettings.loadDefaultProvider(this, R.xml.providers_eas_cloudmail_defalut);
        }
      }
      
      providerInfo.setEmailAddress(username);

      // The incoming and outgoing records each take the provider's template, then its host
      // together with the user's password.
      HostAuth incoming = account.b(this);
      HostAuth.a(incoming, providerInfo.recvTemplate);
      incoming.a(providerInfo.recvHost, password);

      HostAuth outgoing = account.a(this);
      HostAuth.a(outgoing, providerInfo.sendTemplate);
      outgoing.a(providerInfo.sendHost, password);

      account.h = username;
      account.g = username;
      account.t = true;

      // Clears bits 0x4 and 0x8 and then sets 0x8, so 0x0C becomes 0x08 and 0 becomes 0x08.
      account.s &= ~0xc;
      account.s |= 8;
      // n is the field stored as syncInterval in the update below.
      account.n = -2;

      account.j = 4;
      account.a(0);

      incoming.m = resp.getUserId();
      incoming.n = resp.getDeviceId();
      incoming.o = resp.getNickname();

      account.A = getString(R.string.setup_default_signature);
      // Clears bits 0x100 and 0x1 and then sets 0x1, so 0x108 becomes 0x009.
      account.s = (account.s & ~0x101) | 1;

      account.a(account.o);
      
      // This exception is caught by the outer catch and marks setup as failed.
      if (account.I == null) {
        throw new IllegalStateException("in AccountSetupOptions with null mHostAuthRecv");
      }
      account.D = 1;
      account.E = 1;
      account.F = 0;
      account.s |= 0x4000;
      // An h thrown by applyOptions is only printed and setup continues; in that case the
      // assignment of C = 2 is skipped.
      try {
        AccountSetupHelper.applyOptions(account, context);
        HostAuth receivingHostAuth = account.J;
        int typeOutcoming = receivingHostAuth.e;
        int val = receivingHostAuth.e;
        account.C = 2;
      } catch (h e) {
        e.printStackTrace();
      }

      
      // When account.d() is false, account.h(context) runs. Otherwise only the listed columns are
      // written, including flags and sync settings.
      if (!account.d()) {
        account.h(context);
      } else {
        ContentValues cv = new ContentValues();
        cv.put("isDefault", account.t);
        cv.put("displayName", account.g);
        cv.put("senderName", account.v);
        cv.put("signature", account.A);
        cv.put("syncInterval", account.n);
        cv.put("ringtoneUri", account.w);
        cv.put("flags", account.s);
        cv.put("syncLookback", account.j);
        cv.put("autoViewPicType", account.l);
        cv.put("securitySyncKey", account.z);
        cv.put("contentSize", account.o);
        cv.put("contentSizeChanged", account.p);
        account.a(context, cv);
      }
      
      // Looks for a calendar row with this account name and the push account type. addAccount runs
      // only when the cursor is non-null and empty, and the finally block closes the cursor either
      // way.
      Cursor c = context.getContentResolver().query(CalendarContract.d.a, new String[] { "_id" }, "account_name=? AND account_type=?", 
      
        new String[] { account.h, "com.alibaba.alimei.push" }, 
        null);
      if (c != null) {
        try {
          if (!c.moveToFirst()) {
            AccountSyncHelper.addAccount(context, account);
          }
        } finally {
          c.close();
        }
      }
      

    // Only reached when every earlier step succeeded; the login task records the login again after
    // setup.
    LoginTracker.recordLogin(AlimeiLoginActivity.this, username);
    
  } catch (Exception e) {
    accountSetupFailed = true;
  }
  }
  
  /**
   * Skips the slide transition when the caller is the Welcome activity.
   */
  public static void start(Activity activity)
  {
    activity.startActivity(new Intent(activity, AlimeiLoginActivity.class));
    if (!(activity instanceof Welcome)) {
      activity.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
    }
  }


}

/*
 * Drives the first step of login, where the user enters only a mail address. bindViews finds the
 * account field, clear button and login button, and initData wires their listeners, so bindViews
 * must run first. onActivityCreated creates the suggestion adapter, fills the field with any
 * account handed in the intent, and loads past accounts into accountList. A text watcher filters
 * those accounts as the user types. performLogin validates nothing itself; the login click checks
 * the address first, then asks the presenter for the account type. The result goes to the subclass
 * hooks onAccountTypeResolved or onLoginException, which may open the password or OAuth fragment
 * through the host MailLoginActivity.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.annotation.Nullable;

import app.account.api.Callback2;
import app.util4.CollectionUtils2;
import app.util4.EmailValidator;
import app.util4.MainHandler;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailLoginActivity;
import com.alibaba.alimei.ui.library.adapter.RecipientSuggestAdapter;
import com.alibaba.alimei.ui.library.fragment.base.MailBaseLoginFragment;
import com.alibaba.alimei.ui.library.login.MailAccountType;
import com.alibaba.alimei.ui.library.utils.MailAccountUtils;
import com.alibaba.mail.base.ThrottledClickListener;

import app.util2.KeyboardUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class MailBaseANLoginFragment extends MailBaseLoginFragment {

  protected AutoCompleteTextView accountInput;
  protected View clearButton;
  protected View loginButton;

  protected RecipientSuggestAdapter suggestAdapter;

  /**
   * Holds past accounts added by onAccountsLoaded. It is the source list for the watcher's
   * filtering and for resetAccountInput.
   */
  protected List<String> accountList = new ArrayList<>();

  private TextWatcher accountTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The login button and clear button follow emptiness only; address format is checked later,
      // on click.
      loginButton.setEnabled(!TextUtils.isEmpty(s));
      clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

      List<String> accountSuggestions = getAccountSuggestions();
      int n = accountSuggestions.size();
      List<String> matchSuggestions = new ArrayList<>();

      String prefix = s.toString();
      if (TextUtils.isEmpty(prefix)) {
        matchSuggestions.addAll(accountSuggestions);
      } else {
        for (int i = 0; i < n; i++) {
          String tmp = accountSuggestions.get(i);
          if (tmp.contains(prefix)) {
            matchSuggestions.add(tmp);
          }
        }
      }

      // suggestAdapter is created in onActivityCreated, so the field must not change before then.
      suggestAdapter.setItems(matchSuggestions);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  protected LoginCallback createLoginCallback() {
    return new AccountNameProvider();
  }

  public class AccountNameProvider extends LoginCallback {
    AccountNameProvider() {
      super();
    }

    @Override
    public String getErrorMessage() {
      // Returns the current normalized account name as the callback's error message.
      return MailBaseANLoginFragment.this.getAccountName();
    }
  }

  @Override
  protected void initData() {
    accountInput.addTextChangedListener(accountTextWatcher);

    loginButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        // An empty field is rejected silently; a malformed address shows a toast. In both cases no
        // lookup starts.
        if (!isAccountInputValid()) {
          return;
        }

        performLogin();
      }
    });

    clearButton.setOnClickListener(v -> clearAccountInput(v));
    accountInput.setOnKeyListener((v, keyCode, event) -> handleEnterKey(v, keyCode, event));
    accountInput.setOnTouchListener((v, event) -> onAccountInputTouch(v, event));
  }

  @Override
  protected void bindViews(View rootView) {
    super.bindViews(rootView);

    accountInput = findViewIn(rootView, ResourceIds.accountInput);
    clearButton = findViewIn(rootView, ResourceIds.clearButton);
    loginButton = findViewIn(rootView, ResourceIds.loginButton);

    // 登录按钮默认是disabled
    loginButton.setEnabled(false);

    // Sets how far below the field the suggestion drop-down opens.
    accountInput.setDropDownVerticalOffset(getResources().getDimensionPixelOffset(DimenRes.loginDropDownOffset));
  }

  protected void performLogin() {
    activity.showLoadingDialog(UiResourceIds.loginLoadingTitle, UiResourceIds.loginLoadingMessage);
    // Hides the keyboard so it does not cover the loading dialog or the next screen.
    KeyboardUtils.hideSoftInput(accountInput);

    presenter.getAccountType(getAccountName(), new Callback2<MailAccountType>() {

      @Override
      public void onSuccess(MailAccountType result) {
        // The lookup returns asynchronously, so the fragment may be gone. The callbacks then
        // return before touching the activity or opening fragments.
        if (!isActive()) {
          return;
        }

        activity.dismissLoadingDialog();
        onAccountTypeResolved(result);
      }

      @Override
      public void onException(AlimeiSdkException e) {
        if (!isActive()) {
          return;
        }

        activity.dismissLoadingDialog();
        onLoginException(e);
      }
    });
  }

  protected abstract void onLoginException(AlimeiSdkException e);

  protected abstract void onAccountTypeResolved(MailAccountType accountType);

  /**
   * The next screen gets the normalized account name and the resolved type as arguments. If the
   * host is not a MailLoginActivity, nothing is opened.
   */
  protected void openPasswordLogin(MailAccountType accountType) {
    Bundle bundle = new Bundle();
    bundle.putString("account_name", getAccountName());
    bundle.putSerializable("mail_login_type", accountType);

    MailPWLoginFragment loginFragment = new MailPWLoginFragment();
    loginFragment.setArguments(bundle);

    if (getActivity() instanceof MailLoginActivity) {
      ((MailLoginActivity) getActivity()).addFragment(loginFragment);
    }
  }

  protected void openOAuthLogin() {
    Bundle bundle = new Bundle();
    bundle.putString("account_name", getAccountName());

    AliMailOAuthLoginFragment fragment = new AliMailOAuthLoginFragment();
    fragment.setArguments(bundle);

    if (getActivity() instanceof MailLoginActivity) {
      ((MailLoginActivity) getActivity()).addFragment(fragment);
    }
  }

  private boolean handleEnterKey(View v, int keyCode, KeyEvent event) {
    // Acts only on ACTION_DOWN, so one Enter press triggers one login and the key-up does not
    // repeat it. It goes through performClick, so the same validation and throttling apply.
    // Returning false lets the field still handle the key.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        loginButton.performClick();
      }
    }
    return false;
  }

  private boolean onAccountInputTouch(View v, MotionEvent event) {
    // Opens the stored accounts when the user taps an empty field. Returning false keeps normal
    // focus and cursor handling.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (TextUtils.isEmpty(accountInput.getText().toString())) {
        if (!isActive()) {
          return false;
        }

        // show suggested accounts
        showSuggestionsDropDown();
      }
    }
    return false;
  }

  private void showSuggestionsDropDown() {
    if (!isActive()) {
      return;
    }
    accountInput.showDropDown();
  }

  private void resetAccountInput() {
    // hack one: fill the input with blank
    if (TextUtils.isEmpty(accountInput.getText())) {
      suggestAdapter.setItems(accountList);
      accountInput.setText(" ");
      accountInput.setSelection(1);

      // hack two:  delete the blank in the input
      accountInput.getText().clear();

      // hack three: after the blank deleted, we should show the drop down
      MainHandler.getInstance().postDelayed(() -> showSuggestionsDropDown(), 200L);
    }
  }

  protected boolean isAccountInputValid() {
    String accountName = getAccountName();
    // Works on the trimmed, lower-cased name, so a field of only spaces counts as empty.
    if (TextUtils.isEmpty(accountName)) {
      return false;
    }

    if (!EmailValidator.isValidEmail(accountName)) {
      ToastUtils2.showShortToast(activity, UiResourceIds.invalidEmailTip);
      return false;
    }

    return true;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    accountInput.requestFocus();

    KeyboardUtils.showKeyboard(accountInput);

    // Created before setText below, because that call fires the text watcher, which writes into
    // this adapter.
    suggestAdapter = new RecipientSuggestAdapter(activity, null);
    // A threshold of zero lets the drop-down list suggestions even for an empty field.
    accountInput.setThreshold(0);
    accountInput.setAdapter(suggestAdapter);
    // the account handed to the login page (relogin, logout) fills the field
    String handedAccount = activity.getIntent().getStringExtra("account_name");
    if (!TextUtils.isEmpty(handedAccount)) {
      accountInput.setText(handedAccount);
    }

    // Loads accounts that are not logged in; the result arrives in onAccountsLoaded.
    MailAccountUtils.getHistoryAccountsWithoutLogin(result -> onAccountsLoaded(result));
  }

  /**
   * Returns Void because the loader callback expects a value back.
   */
  private Void onAccountsLoaded(List<String> result) {
    // An empty or missing result leaves the list and the field untouched. New accounts are
    // appended to what is already there.
    if (!CollectionUtils2.isCollectionEmpty(result)) {
      accountList.addAll(result);
      MainHandler.getInstance().postDelayed(() -> resetAccountInput(), 50L);
    }

    return null;
  }

  private void clearAccountInput(View v) {
    accountInput.setText("");
  }

  protected List<String> getAccountSuggestions() {
    return accountList;
  }

  protected String getAccountName() {
    return accountInput.getText().toString().toLowerCase().trim();
  }

  @Override
  public boolean canSlide(float rawX, float rawY) {
    // Sliding is turned off for every touch point on the login screen.
    return false;
  }
}

/*
 * Runs the normal address-first login screen: the user types a mail address, the base class
 * resolves its account type, and this class picks the next screen. A resolved type opens OAuth
 * login when the address has OAuth enabled, and password login otherwise. A failed lookup shows a
 * network dialog only when there is no network and the error is a network error. Any other failure
 * falls back to password login. The screen has an IMAP check button, a back button that closes the
 * activity, and a custom hint on the account field.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.account.util.AccountUtils;
import app.account.util.DialogFactory;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.restfulapi.oauth.OAuthHelper;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.login.MailAccountType;
import com.alibaba.mail.base.ThrottledClickListener;

import app.util4.NetworkUtils2;

public class MailANNormalLoginFragment extends MailBaseANLoginFragment {

  @Override
  protected boolean isPasswordLoginMode() {
    return false;
  }

  @Override
  protected boolean isActionBarOverlay() {
    return true;
  }

  private View checkImapButton;

  @Override
  protected void initData() {
    super.initData();

    // Throttled so repeated taps do not start several IMAP checks; it checks the normalized
    // address from getAccountName.
    checkImapButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {

        AliMailInterface.getInterfaceImpl().checkImapConfig(activity, getAccountName());
      }
    });

  }

  @Override
  protected void bindViews(View rootView) {
    super.bindViews(rootView);

    // Runs after the base bindViews, so accountInput is already bound when its hint is replaced
    // here.
    checkImapButton = findViewIn(rootView, ResourceIds.checkImapButton);
    accountInput.setHint(UiResourceIds.accountInputHint);
  }

  private void setupBackButton() {

    setLeftButton(UiResourceIds.normalLoginLeftButton);
    // Back finishes the whole activity rather than popping a fragment, since this is the first
    // login screen.
    setLeftClickListener(new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {

        finishActivity();
      }
    });
  }

  @Override
  protected void onLoginException(AlimeiSdkException e) {

    // Defaults to OTHERS; only a QQ address changes it. For example, a server error for a QQ
    // address with the network up opens password login with type QQ.
    MailAccountType type = MailAccountType.OTHERS;
    // Both conditions must hold. A network error while the device still reports connectivity falls
    // through to the password screen instead of showing the dialog.
    if (!NetworkUtils2.isNetworkAvailable(AliMailSDK.getContext()) && e.isNetworkError()) {
      DialogFactory.showDialog(activity, getString(UiResourceIds.networkErrorTitle), getString(UiResourceIds.networkErrorMessage));
    } else {
      if (AccountUtils.isQqAccount(getAccountName())) {
        type = MailAccountType.QQ;
      }

      openPasswordLogin(type);
    }
  }

  @Override
  protected void onAccountTypeResolved(final MailAccountType type) {
    // The OAuth check looks only at the typed address; the resolved type is passed on only on the
    // password path.
    if (OAuthHelper.isOAuthEnabled(getAccountName())) {
      openOAuthLogin();
    } else {
      openPasswordLogin(type);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after the base onActivityCreated, so the title bar set up there exists before the left
    // button is replaced.
    setupBackButton();
  }

  @Override
  protected int getLayoutResId() {
    return LayoutIds2.normalLoginFragment;
  }

  @Override
  protected boolean isAccountInputValid() {
    return super.isAccountInputValid();
  }

  private static final String[] emailSuffixes = {
      "@aliyun.com",
      "@163.com",
      "@126.com",
      "@qq.com",
      "@gmail.com",
      "@yeah.net",
      "@sina.com",
      "@139.com",
      "@hotmail.com",
      "@vip.163.com",
      "@189.cn",
      "@sohu.com",
      "@outlook.com",
      "@sina.cn",
      "@yahoo.com",
      "@tom.com",
      "@foxmail.com",
      "@188.com",
      "@icloud.com",
      "@live.cn",
      "@21cn.com",
      "@live.com",
      "@vip.126.com",
      "@vip.qq.com",
      "@corp.netease.com",
      "@msn.com",
      "@sina.com.cn",
      "@vip.sina.com",
      "@wo.cn",
      "@yahoo.co.jp",
      "@me.com",
      "@263.net",
      "@msn.cn"
  };
}

/*
 * Entry login screen: if the SDK already has a logged-in account it forwards to HomePageActivity
 * with the default account and finishes; otherwise it shows an account and password form whose
 * button calls login. A successful login also forwards to HomePageActivity and closes this screen,
 * while a failure only shows a toast.
 */
package com.alibaba.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import util.ToastUtils;

import space.LayoutIds;
import space.StringIds;
import space.ViewIds;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity;

public class MainActivity extends ContainerDelegateActivity {

    private EditText accountInput;

    private EditText passwordInput;

    private Button loginButton;

    /**
     * After success, HomePageActivity receives the default account name rather than the typed one.
     * A null AccountApi makes the button click do nothing.
     */
    private void login(String accountName, String password) {
        final AccountApi accountApi = AliSpaceSDK.getAccountApi();
        ResultCallback<UserAccountModel> cb = new ResultCallback<UserAccountModel>() {

            @Override
            public void onSuccess(final UserAccountModel result) {
                ToastUtils.showToast(getApplicationContext(), StringIds.login_success);
                HomePageActivity.launch(MainActivity.this, accountApi.getDefaultAccountName());
                finish();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                ToastUtils.showToast(getApplicationContext(), StringIds.login_failed);
            }
        };
        if (accountApi != null) {
            accountApi.login(accountName, password, cb);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AccountApi accountApi = AliSpaceSDK.getAccountApi();
        // With no AccountApi there is nothing this screen can do, so it closes.
        if (accountApi == null) {
            finish();
            return;
        }

        boolean hasLogin = accountApi.hasAccountLogin();
        if (hasLogin) {
            HomePageActivity.launch(this, accountApi.getDefaultAccountName());
            finish();
        } else {
            setContentView(LayoutIds.activity_main);
            accountInput = retrieveView(ViewIds.account_input);
            passwordInput = retrieveView(ViewIds.password_input);
            loginButton = retrieveView(ViewIds.login_button);

            accountInput.setText("demo@mail.example");
            passwordInput.setText("PASSWORD");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String accountName = accountInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    login(accountName, password);
                }
            });
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns; a wrong field type fails with
     * ClassCastException at that assignment.
     */
    private <T> T retrieveView(int id) {
        return (T) findViewById(id);
    }
}

/*
 * An editing screen for the nickname shown on sent mail. onCreate builds the presenter around an
 * inner callback and finishes the activity if the intent cannot be parsed. onActivityCreated sets
 * up the title bar and asks the presenter to load data. The callback then shows the account name
 * and current nickname. The save button passes the typed text to the presenter. Through the
 * callback, the presenter can also close the screen and reach the activity.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.fragment.base.SettingBaseFragment;

import app.util2.ViewUtils2;

import settingpresenter.SendNickPresenter;
import settingpresenter.SendNickCallback;

import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

public class MailSendNickFragment extends SettingBaseFragment {

    private Activity activity;
    private TextView nameView;
    /**
     * Filled with the loaded nickname; its text is read only when save is tapped.
     */
    private EditText nickEdit;
    private SendNickPresenter presenter;

    private void initTitleBar() {
        setLeftButton(StringIds.backIcon);
        setLeftClickListener(view -> onBackClick(view));
        setTitle(StringIds.senderNickTitle);
        // The right button carries the save label and is made visible; its click sends the field's
        // text to the presenter.
        setRightButton(StringIds.saveText);
        showRightButton(true);
        setRightClickListener(view -> onSaveClick(view));
    }

    @Override
    protected void initView(View view) {
        nameView = (TextView) ViewUtils2.findView(view, ViewIds.accountText);
        nickEdit = (EditText) ViewUtils2.findView(view, ViewIds.nickInput);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        presenter.loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new SendNickPresenter(new NickCallback());
        if (!presenter.parseIntent(activity.getIntent())) {
            finishActivity();
        }
    }

    private void onBackClick(View view) {
        goBack();
    }

    private void onSaveClick(View view) {
        // The raw text goes to the presenter, including an empty string; nothing is trimmed or
        // checked here.
        presenter.saveNick(nickEdit.getText().toString());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentSendNick;
    }

    /**
     * Left empty because the data arrives through NickCallback after loadData.
     */
    @Override
    protected void initData() {
    }

    public class NickCallback extends SendNickCallback {

        private NickCallback() {
        }

        @Override
        public void onNickLoaded(String name, String nick) {
            nameView.setText(name);
            nickEdit.setText(nick);
            // Places the cursor after the existing nickname, so "Tom" gives selection 3. The empty
            // check also guards against a null nick before length() is called.
            if (!TextUtils.isEmpty(nick)) {
                nickEdit.setSelection(nick.length());
            }
            nickEdit.requestFocus();
        }

        @Override
        public void close() {
            goBack();
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public boolean isAlive() {
            return isActive();
        }
    }
}

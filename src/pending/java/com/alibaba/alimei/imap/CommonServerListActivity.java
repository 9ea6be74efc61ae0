/*
 * Lists the common mail-server configurations kept by CommonConfigProvider, plus an extra footer
 * row, and turns a tap into the start of the login screen. Three config names, matched without
 * regard to case, first show a hint dialog. Every other item goes straight to CommonLoginActivity.
 * Every path that opens the login screen also finishes this activity, so going back from login
 * does not land on this list.
 */
package com.alibaba.alimei.imap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.imap.model.CommonConfig;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.cloudmail.R;

public class CommonServerListActivity extends AlimeiActionBarBaseActivity {

    private ListView listView;

    private TextView footerView;

    private CommonServerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_imap_server);

        updateTitleBar(" ", getString(R.string.alm_account_select_common_server), null);

        listView = (ListView) findViewById(android.R.id.list);
        // The footer reuses the list item layout so it looks like one more row. It is inflated
        // with no parent, so the ListView gives it its layout params when it is attached.
        footerView = (TextView) getLayoutInflater().inflate(R.layout.alm_imap_list_server_item, null);
        footerView.setText(R.string.alm_account_select_common_server_other);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);

        CommonConfigProvider prefs = CommonConfigProvider.getInstance(getApplication());
        com.alibaba.alimei.imap.model.CommonConfigList list = prefs.getConfigList();
        adapter = new CommonServerAdapter(this);
        listView.setAdapter(adapter);
        // When the provider has no stored list, the adapter gets null rather than an empty list.
        adapter.setList(list == null ? null : list.getConfigs());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each named check tests config for null first, so a null item skips all three
                // dialogs and reaches goToLogin with null.
                final CommonConfig config = (CommonConfig) adapter.getItem(position);
                if (config != null && "Alibaba".equalsIgnoreCase(config.getName())) {
                    showCorpAccountHint(config);
                } else if (config != null && "QQ邮箱".equalsIgnoreCase(config.getName())) {
                    showQqHint(config);
                } else if (config != null && "163邮箱".equalsIgnoreCase(config.getName())) {
                    show163Hint(config);
                } else {
                    goToLogin(config);
                }
            }
        });
    }

    private void showCorpAccountHint(final CommonConfig config) {
        // Both buttons open login with the same config. The choice between them is not stored or
        // passed on, so the dialog only asks the user to confirm.
        SweetAlertDialog dialog = DialogUtils.showDialog(this, "", "请先确认您的examplecorp"
                        + "账号是否在40服务器上,40服务器为: imap40.examplecorp.example, 非40服务器: imap.examplecorp.example。"
                        + " 如果选错，则拉取不到文件夹以及邮件。上线后会关闭该examplecorp的账号的入口",
                "40账号进入",
                "非40账户进入", 0, new DialogUtils.DialogCallBack() {
                    @Override
                    public void onPositiveClick() {
                        goToLogin(config);
                    }

                    @Override
                    public void onNegativeClick() {
                        goToLogin(config);
                    }
                });
        // Dismissing with back or an outside touch opens nothing, and the user stays on the list.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showQqHint(final CommonConfig config) {
        // Only the positive button continues to login. The negative button just closes the dialog.
        SweetAlertDialog dialog = DialogUtils.showDialog(this, "",
                "请使用腾讯邮箱的独立密码登录，该密码不是QQ密码",
                getString(R.string.okay_action),
                getString(R.string.cancel_action), 0, new DialogUtils.DialogCallBack() {
                    @Override
                    public void onPositiveClick() {
                        goToLogin(config);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void show163Hint(final CommonConfig config) {
        SweetAlertDialog dialog = DialogUtils.showDialog(this, "",
                "请使用163邮箱的\"客户端授权码\"登录",
                getString(R.string.okay_action),
                getString(R.string.cancel_action), 0, new DialogUtils.DialogCallBack() {
                    @Override
                    public void onPositiveClick() {
                        goToLogin(config);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void goToLogin(CommonConfig config) {
        // finish() follows the start call so this list is removed from the back stack once login
        // is under way.
        CommonLoginActivity.startWithConfig(CommonServerListActivity.this, config);
        finish();
    }
}

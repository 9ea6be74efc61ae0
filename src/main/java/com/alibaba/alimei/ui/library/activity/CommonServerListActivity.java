/*
 * Shows preset mail server configs and passes the chosen one to CommonLoginActivity. Configs come
 * from ConfigLoader and are shown through a DomainAdapter, with a text footer below the list.
 * Tapping an item goes straight to saveConfigAndFinish, except for two exact domain names. Those
 * first open a confirmation dialog that explains which credential to enter, and confirming it
 * continues the same way.
 */
package com.alibaba.alimei.ui.library.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.util.DialogFactory;
import app.dialog.BaseDialog;

import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonConfigList;
import com.alibaba.mail.base.activity.base.BaseActivity;

import config.ConfigLoader;
import config.DomainAdapter;

public class CommonServerListActivity extends BaseActivity {
	
    private ListView listView;
    private DomainAdapter configAdapter;
    private TextView footerView;

    private void initActionBar() {
    	setLeftButton(UiResourceIds.serverListLeftButton);
        setTitle(UiResourceIds.commonServerListTitle);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Every path opens the IMAP login page with the chosen config and closes this list.
     */
    private void saveConfigAndFinish(CommonConfig config) {
        CommonLoginActivity.startWithConfig(this, config);
        finish();

    }



    /**
     * The dialog is cancellable, and only its confirm button moves on, so dismissing it keeps the
     * user on the list. If DialogFactory returns null, the tap does nothing.
     */
    private void showAuthCodeDialog(final CommonConfig config) {
        BaseDialog dialog = DialogFactory.create(this, "", "请使用163邮箱的\"客户端授权码\"登录");
        if(dialog == null) return;
        dialog.addNeutralButton(getString(UiResourceIds.dialogConfirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfigAndFinish(config);
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same flow as showAuthCodeDialog, with different hint text.
     */
    private void showPasswordDialog(final CommonConfig config) {
        BaseDialog dialog = DialogFactory.create(this, "", "请使用腾讯邮箱的独立密码登录，该密码不是QQ密码");
        if(dialog == null) return;
        dialog.addNeutralButton(getString(UiResourceIds.dialogConfirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfigAndFinish(config);
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.commonServerListActivity);
        initActionBar();
        listView = (ListView) findViewById(ResourceIds.serverList);

        // The footer is added before setAdapter, the order ListView requires on older platform
        // versions for header and footer views.
        footerView = (TextView) getLayoutInflater().inflate(LayoutIds2.serverListFooter, null);
        footerView.setText(UiResourceIds.serverListFooterText);
        listView.addFooterView(footerView);
        final CommonConfigList list = ConfigLoader.getInstance(getApplication()).getConfig();
        configAdapter = new DomainAdapter(this);
        listView.setAdapter(configAdapter);
        // When there is no config list, the adapter gets null items.
        configAdapter.setItems(list != null ? list.getConfigs() : null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonConfig config = configAdapter.getItem(position);
                // Domain matching is exact but ignores case; a null config skips both checks and
                // goes on to saveConfigAndFinish.
                if (config != null && "QQ邮箱".equalsIgnoreCase(config.getDomain())) {
                    showPasswordDialog(config);
                } else if (config != null && "163邮箱".equalsIgnoreCase(config.getDomain())) {
                    showAuthCodeDialog(config);
                } else {
                    saveConfigAndFinish(config);

                }
            }
        });
    }

}

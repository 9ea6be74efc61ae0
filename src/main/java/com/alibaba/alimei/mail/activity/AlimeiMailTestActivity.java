/*
 * Opens one mail's attachments from the "ServerId" extra and finishes at once if that extra is
 * empty. The mail detail for the default account is queried on a pool thread at NORMAL priority.
 * The result is handed back to the UI thread, which fills the attachment panel.
 */
package com.alibaba.alimei.mail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.cloudmail.R;

import app.account.api.FrameworkFacade;
import app.mail.api.DatasourceManager;

public class AlimeiMailTestActivity extends Activity {

    private AttachmentHorizontalListPanel attachmentPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_mail_activity_test);
        final String serverId = getIntent().getStringExtra("ServerId");
        if (TextUtils.isEmpty(serverId)) {
            finish();
        } else {
            // The panel is looked up before the worker starts, so the UI-thread callback below
            // always finds it set.
            attachmentPanel = (AttachmentHorizontalListPanel) findViewById(R.id.attachment_panel);

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // This query runs off the main thread because it reads the datasource.
                    long accountId = FrameworkFacade.getAccountApi().getDefaultUserAccount().getId();
                    final MailDetailModel detailModel = DatasourceManager.getConversationDatasource().queryMailDetailByServerId(accountId, serverId);
                    // If no mail matches the server id, the panel keeps whatever the layout shows
                    // and nothing is posted.
                    if (detailModel == null) {
                        return;
                    }

                    // Views may only be touched on the UI thread, so the loaded list is posted
                    // back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachmentPanel.loadAttachments(serverId, detailModel.attachments, null);
                        }
                    });
                }
            };

            ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(r);
        }
    }
}

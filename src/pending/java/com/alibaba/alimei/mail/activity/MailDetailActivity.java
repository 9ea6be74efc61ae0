/*
 * Shows one mail's detail by putting a MailDetailFragment for the "server_id" extra into the
 * placeholder. It finishes at once when there is no default account. It also fills a local
 * MailDetailModel with sender, recipients, subject, body and generated attachments. onDestroy
 * releases the fragment before the base activity is torn down.
 */
package com.alibaba.alimei.mail.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.readmail.MailDetailFragment;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看邮件详情
 *
 *
 */
public class MailDetailActivity extends AlimeiActionBarBaseActivity {

    private MailDetailFragment detailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_mail_detail);
        String serverId = getIntent().getStringExtra("server_id");
        UserAccountModel accountModel = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        // Without a default account the activity finishes, and the return keeps the fragment from
        // being created.
        if (accountModel == null) {
            finish();
            return;
        }
        String accountName = accountModel.accountName;

        MailDetailModel model = new MailDetailModel(20);
        model.from = new AddressModel(accountName, "王五");
        model.to = new ArrayList<AddressModel>();
        model.to.add(new AddressModel("zhang.san@mail.example", "张三"));
        model.cc = new ArrayList<AddressModel>();
        model.bcc = new ArrayList<AddressModel>();
        model.cc.add(new AddressModel("li.si@mail.example", "李四"));
        model.bcc.add(new AddressModel("zhang.san@mail.example", "张三"));
        model.timeStamp = System.currentTimeMillis();
        model.subject = "测试";
        model.htmlContent = "王五";
        model.attachments = createAttachments();
        // The fragment receives only the server id; a null extra is passed on as it is.
        detailFragment = MailDetailFragment.newInstance(serverId);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.alm_place_holder, detailFragment);
        // A plain commit is used; it throws only if state was already saved, which cannot happen
        // yet in onCreate.
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        if (detailFragment != null) {
            // The fragment is released before super.onDestroy, and only if onCreate got far enough
            // to create it.
            detailFragment.release();
        }

        super.onDestroy();
    }

    private List<AttachmentModel> createAttachments() {
        // Nine fixed file URIs, one attachment each.
        List<String> uris = new ArrayList<String>();
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_173221.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152511.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152535.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152508.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152536.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152545.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152546.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152548.jpg");
        uris.add("file:///storage/emulated/0/DCIM/Camera/20150101_152551.jpg");

        List<AttachmentModel> attachments = new ArrayList<AttachmentModel>();
        for (String uri : uris) {
            AttachmentModel attachment = new AttachmentModel();
            attachment.contentUri = uri;
            // The name is the last path segment of the URI, meaning the file name after the final
            // slash; every size is fixed at 1024.
            attachment.name = Uri.parse(uri).getLastPathSegment();
            attachment.size = 1024;
            attachments.add(attachment);
        }

        return attachments;
    }
}

/*
 * Shows a single mail on its own screen by hosting a detail fragment and turning the fragment's
 * user actions into navigation. The static start method puts a mail model into an Intent. onCreate
 * reads that model, or else a server id string or a file URL, builds the fragment from it, gives
 * it the shared fragmentCallback listener and attaches it to the layout container. Reply, forward,
 * contact and attachment actions open other screens. Close and back go through the back
 * dispatcher, whose callback finishes the activity and then asks the feedback interface to show
 * its dialog.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import app.account.util.AttachmentForbiddenChecker;
import app.account.util.MailUtils;
import app.account2.GeneralFeatureConfigHelper;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.feedbackinterface.AlimeiFeedbackInterface;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.fragment.MailBaseDetailFragment;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

public class MailDetailActivity extends BaseActivity {
    private static transient IpChange $ipChange;
    /**
     * Created in onCreate from whichever intent extra is present; it stays null when onCreate
     * finishes early, which is why onDeleteMail checks it before use.
     */
    private MailDetailFragment detailFragment;

    /**
     * Listener handed to the fragment in onCreate; each handler maps one fragment action onto this
     * activity and reads detailFragment from the enclosing activity.
     */
    MailBaseDetailFragment.MailDetailActionListener fragmentCallback = new MailBaseDetailFragment.MailDetailActionListener() {


        private static transient IpChange $ipChange;

        @Override

        public void onDeleteMail(String mailId) {
            // When AndroidInstantRuntime reports support for this id, the call and its arguments
            // go to ipc$dispatch and the body below does not run; every method in both activities
            // starts with this same check.
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"1184403122")){
                ipChange.ipc$dispatch("1184403122",new Object[]{this,mailId});
                return;
            }
            // The mailId argument is not passed on, because deleteMail takes no argument and the
            // fragment handles the deletion itself.
            if (detailFragment != null) {
                detailFragment.deleteMail();
            }
        }

        @Override
        public boolean isStandalone() {

            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-1037565904")){
                return (Boolean) ipChange.ipc$dispatch("-1037565904",new Object[]{this});
            }
            // When the dispatch branch is not taken, the fragment is always told it is standalone.
            return true;
        }

        @Override
        public void onReply(String mailId) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-587287529")){
                ipChange.ipc$dispatch("-587287529",new Object[]{this,mailId});
                return;
            }
            MessageComposeOpen.openReplyById(MailDetailActivity.this, mailId);
        }

        @Override
        public void onPreviewAttachment(String mailId, String serverId, List<AttachmentModel> models, int curIndex, int index, boolean saveEnable, Object object1) {

            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"1231598879")){
                ipChange.ipc$dispatch("1231598879",new Object[]{this,mailId,serverId,models,Integer.valueOf(curIndex),Integer.valueOf(index),Boolean.valueOf(saveEnable),object1});
                return;
            }
            // object1 only decides whether the preview opens in forbidden mode; curIndex is
            // received but not forwarded, and only index reaches the router.
            boolean switchMode = AttachmentForbiddenChecker.isForbidden(object1);
            // A null or empty serverId falls back to the server id the fragment holds.
            if (TextUtils.isEmpty(serverId)) {
                serverId = detailFragment.getServerId();
            }
            MailPageRouter.openAttachmentPreview(MailDetailActivity.this, mailId, serverId, models, index, switchMode, saveEnable);
        }

        @Override
        public void onCloseMail(String mailId) {

            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-1089564737")){
                ipChange.ipc$dispatch("-1089564737",new Object[]{this,mailId});
                return;
            }
            // Goes through onBackPressed so that the registered back callback runs, which finishes
            // the activity and requests the feedback dialog.
            onBackPressed();
        }

        @Override
        public void onContactClick(View itemView, String contactEmail, String contactName) {

            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-1284206373")){
                ipChange.ipc$dispatch("-1284206373",new Object[]{this,itemView,contactEmail,contactName});
                return;
            }
            // Removes every '@' from the display name before opening contact detail, so "@Alice"
            // becomes "Alice"; a null name is passed on unchanged.
            if (contactName != null) {
                contactName = contactName.replace("@", "");
            }
            // The account name comes from MailFacade here, while onAddressClick reads it from
            // AlimeiSdkProxy; 101 is passed through unchanged in both.
            AliMailContactInterface.getInterfaceImpl().navContactDetail(MailDetailActivity.this, MailFacade.getAccountApi().getCurrentAccountName(), contactName, contactEmail, 101);
        }

        @Override
        public void onForward(String mailId) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-1718054244")){
                ipChange.ipc$dispatch("-1718054244",new Object[]{this,mailId});
                return;
            }
            MessageComposeOpen.openForwardById(MailDetailActivity.this, mailId);
        }

        @Override
        public void onForwardAttachment(String mailId, String attachmentId) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-1879170327")){
                ipChange.ipc$dispatch("-1879170327",new Object[]{this,mailId,attachmentId});
                return;
            }
            MessageComposeOpen.openForwardAttachment(MailDetailActivity.this, mailId, attachmentId);
        }

        @Override
        public void onReplyAll(String mailId, boolean isGroup) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"531100046")){
                ipChange.ipc$dispatch("531100046",new Object[]{this,mailId,isGroup});
                return;
            }
            MessageComposeOpen.openReplyAllById(MailDetailActivity.this, mailId, isGroup);
        }

        @Override
        public void onAddressClick(View view, final AddressModel addressModel) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"225328739")){
                ipChange.ipc$dispatch("225328739",new Object[]{this,view,addressModel});
                return;
            }
            // Uses the clicked view's context, and takes the name and address straight from the
            // model without removing '@'.
            AliMailContactInterface.getInterfaceImpl().navContactDetail(view.getContext(),
                    AlimeiSdkProxy.getAccountApi().getCurrentAccountName(),
                    addressModel.getName(), addressModel.address, 101);

        }

        @Override
        public void onBack() {

            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange,"-961487444")){
                ipChange.ipc$dispatch("-961487444",new Object[]{this});
                return;
            }
            onBackPressed();
        }
    };

    /**
     * Launches the detail screen for a mail. When the model is a full MailDetailModel, its HTML
     * and text bodies and its calendar are cleared and its body-loaded flag is set to false before
     * it is put into the Intent. This changes the caller's object in place, so only snippet-level
     * data is parcelled.
     */
    public static void start(Context context, MailSnippetModel mailSnippetModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-1568180993")){
            ipChange.ipc$dispatch("-1568180993",new Object[]{context,mailSnippetModel});
            return;
        }
        Intent intent = new Intent();
        if (mailSnippetModel instanceof MailDetailModel){
            MailDetailModel mailDetailModel = (MailDetailModel) mailSnippetModel;
            mailDetailModel.htmlContent = null;
            mailDetailModel.textContent = null;
            mailDetailModel.hasMailHtmlBodyLoaded = false;
            mailDetailModel.calendar = null;
        }

        intent.putExtra("key_mail_model", mailSnippetModel);
        intent.setClass(context, MailDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_SECURE to the window when the general feature config forbids snapshots for the
     * current account; when there is no account name, the window is left unchanged.
     */
    private void applySecureFlag(){
        
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-2092985013")){
            ipChange.ipc$dispatch("-2092985013",new Object[]{this});
            return;
        }
        String userName = MailUtils.getCurrentAccountName2();
        if (TextUtils.isEmpty(userName)){
            return;
        }
        //判断是否要快照保护
        if (GeneralFeatureConfigHelper.isForbiddenSnapshot(userName)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Picks the fragment source in priority order: a parcelled mail model, then a server id
     * string, then a file URL. When there is no intent or none of these is present, the activity
     * finishes without ever setting a layout.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"1480667696")){
            ipChange.ipc$dispatch("1480667696",new Object[]{this,savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Both run before setContentView, so the secure flag is already on the window when content
        // is first shown.
        registerBackCallback();
        applySecureFlag();

        MailSnippetModel mailModel = intent.getParcelableExtra("key_mail_model");
        String serverIds = intent.getStringExtra("extra_server_ids");
        String fileUrl = intent.getStringExtra("file_url");
        if (mailModel != null) {
            // The incoming model is wrapped in a new MailDetailModel, whether it arrived as a
            // snippet or as a detail model.
            detailFragment = MailDetailFragment.newInstanceForModel(new MailDetailModel(mailModel));
        } else if (!TextUtils.isEmpty(serverIds)) {
            detailFragment = MailDetailFragment.newInstanceForKey(serverIds);
        } else if (!TextUtils.isEmpty(fileUrl)) {
            detailFragment = MailDetailFragment.newInstanceFromUri(Uri.parse(fileUrl));
        } else {
            finish();
            return;
        }

        // The listener is set before the transaction attaches the fragment, so it is in place as
        // the fragment starts.
        detailFragment.setListener(fragmentCallback);
        setContentView(LayoutIds2.activityMailDetail);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the risk of the change not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.detailFragmentContainer, detailFragment).commitAllowingStateLoss();
    }

    /**
     * Registered with this activity as lifecycle owner and enabled from the start, so it handles
     * back presses for as long as the activity lives.
     */
    private void registerBackCallback(){
        
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-587464613")){
            ipChange.ipc$dispatch("-587464613",new Object[]{this});
            return;
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            private static transient IpChange $ipChange;

            @Override
            public void handleOnBackPressed() {

                IpChange ipChange1 = $ipChange;
                if (AndroidInstantRuntime.support(ipChange1, "-1413627099")) {
                    ipChange1.ipc$dispatch("-1413627099", new Object[]{this});
                    return;
                }
                // Finishes first, then asks the feedback interface to show its dialog with a null
                // argument; the onCloseMail and onBack handlers also end up here.
                finish();
                AlimeiFeedbackInterface.Companion.getInstance().showFeedbackDialog(null);

            }
        });
    }

    /**
     * Returns false for every x and y, so this screen refuses BaseActivity's slide check at any
     * touch point.
     */
    @Override
    public boolean canSlide(float x, float y) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"1076703970")){
            return (Boolean) ipChange.ipc$dispatch("1076703970",new Object[]{this,x,y});
        }
        return false;
    }
}

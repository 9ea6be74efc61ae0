/*
 * Builds the mail menu footer: a settings entry carrying a red-dot badge, plus space and note
 * entries. Construction inflates the layout, binds click listeners, registers a local broadcast
 * receiver, then sets entry visibility and the red dot from the current session and privacy-update
 * state. Clicks open the settings, space or note page by view id and then notify the
 * FooterClickCallback. setAccountName later hides space and note for common accounts.
 * unregisterReceiver2 must be called to detach the receiver registered at construction.
 */
package com.alibaba.alimei.ui.library.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.MailUtils;
import account.AccountSession;
import app.account4.AlimeiSdkProxy;
import app.bodyscale.MailTracker;

import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.noteinterface.library.AliMailNoteInterface;
import com.alibaba.alimei.settinginterface.library.AliMailSettingInterface;
import com.alibaba.alimei.spaceinterface.library.AliMailSpaceInterface;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.widget.IconfontBadgeView;

public class MailMenuFooterView extends FrameLayout implements View.OnClickListener {

    private FooterClickCallback callback;

    private IconfontBadgeView settingBadgeView;
    private View spaceView;
    private View noteView;

    private String accountName;

    public MailMenuFooterView(@NonNull Context context) {
        this(context, null);
    }

    public MailMenuFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MailMenuFooterView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateViews(context);
        bindListeners();
        // Runs after inflateViews so the views exist; it only ever raises entries to VISIBLE,
        // leaving disabled features in their inflated state until setAccountName decides.
        refreshState();
    }

    private void refreshState() {
        AccountSession service = BaseComponent.getService();
        if (service.isSpaceEnabled()) {
            spaceView.setVisibility(VISIBLE);
        }

        if (service.isNoteEnabled()) {
            noteView.setVisibility(VISIBLE);
        }

        settingBadgeView.setRedDotSize(
                getResources().getDimensionPixelSize(DimenRes.redDotSize));

        //小红点展示
        settingBadgeView.setShouldShowRedDot(AliMailMainInterface.
                getInterfaceImpl().isPrivacyHasNormalUpdate(getContext()));
    }

    private void bindListeners() {
        settingBadgeView.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        noteView.setOnClickListener(this);

        // Registered against the SDK-wide context rather than this view's context, and removed
        // only by unregisterReceiver2.
        LocalBroadcastManager.getInstance(AliMailSDK.getContext()).registerReceiver(privacyReceiver,
                new IntentFilter("consume_privacy_normal_update"));
    }

    /**
     * Handles the consume broadcast: a consume extra of true hides the red dot, while a missing
     * extra reads as false and shows it.
     */
    private BroadcastReceiver privacyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals (intent.getAction(), "consume_privacy_normal_update")) {
                boolean consume = intent.getBooleanExtra("consume", false);
                settingBadgeView.setShouldShowRedDot(!consume);
            }
        }
    };

    private void inflateViews(Context context) {
        View v = View.inflate(context, LayoutIds.menuFooter, null);
        // Added before the lookups because findViewById on this FrameLayout searches its children
        // and would find none before addView; -1 and -2 are MATCH_PARENT width and WRAP_CONTENT
        // height.
        addView(v, -1, -2);

        settingBadgeView = (IconfontBadgeView) findViewById(ResourceIds.resIdLowerG0);
        spaceView = findViewById(ResourceIds.resIdLowerJ0);
        noteView = findViewById(ResourceIds.noteEntryId);
    }

    public void unregisterReceiver2(){
        // Nulling the field makes repeat calls no-ops, and nothing in this view registers the
        // receiver again afterwards.
        if(privacyReceiver != null){
            LocalBroadcastManager.getInstance(AliMailSDK.getContext()).unregisterReceiver(privacyReceiver);
            privacyReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares against the same ids looked up in inflateViews.
        int id = v.getId();
        if (ResourceIds.resIdLowerG0 == id) {
            MailTracker.onFolderListSettingClick();
            AliMailSettingInterface.getInterfaceImpl().nav2SettingPage(v.getContext());
        } else if (ResourceIds.resIdLowerJ0 == id) {
            // The space page opens for the account from MailUtils.getCurrentAccountName2, not the
            // accountName field.
            AliMailSpaceInterface.getInterfaceImpl().navSpaceHome(v.getContext(),
                    MailUtils.getCurrentAccountName2());
        } else if (ResourceIds.noteEntryId == id) {
            AliMailNoteInterface.getInterfaceImpl().nav2NoteActivity(v.getContext());
        }

        // Fires after navigation for every click, including ids that match no entry.
        if (callback != null) {
            callback.onItemClick(v);
        }
    }

    public void setAccountName(String accountName) {
        // Null or empty names leave the current visibility unchanged.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        AccountSession service = BaseComponent.getService();
        this.accountName = accountName;

        // Common accounts never show space or note; e.g. a non-common account with space enabled
        // and note disabled shows space and hides note.
        boolean isCommonAccount = AlimeiSdkProxy.
                isCommonAccount2(accountName);
        boolean showSpace = !isCommonAccount && service.isSpaceEnabled();
        boolean showNote = !isCommonAccount && service.isNoteEnabled();

        spaceView.setVisibility(showSpace ? VISIBLE : GONE);
        noteView.setVisibility(showNote ? VISIBLE : GONE);
    }

    public void setCallback(FooterClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Called with the clicked entry view after its page has been opened.
     */
    interface FooterClickCallback {
        void onItemClick(View view);
    }
}

/*
 * Settings screen with three rows: one clears the cache after a confirmation dialog, one opens the
 * personal accounts list, and one opens a terms web page. onCreate sets the layout, the action bar
 * and the row views, then makes the activity the click listener of all three rows. onClick tells
 * the rows apart by comparing the clicked view with the stored references. CacheCleaner runs only
 * from the dialog's confirm button, and either dialog button dismisses the dialog.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import app.dialog.BaseDialog2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.CacheCleaner;

import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;

public class PrivacySettingActivity extends BaseSettingActivity implements View.OnClickListener {

    private static transient IpChange $ipChange;

    /**
     * Set in initViews. onClick compares against these fields by reference, so they must be
     * assigned before bindClickListeners runs.
     */
    private View privacyItem;
    private View termsItem;
    private View clearCacheItem;

    /**
     * Runs from the dialog's confirm button. It clears the cache for this context first and then
     * closes the dialog.
     */
    private void onClearConfirmed(BaseDialog2 dialog, View v) {
        CacheCleaner.clearCache(this);
        dialog.dismiss();
    }

    private void initActionBar() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-1584227651")) {
           $ipChange.ipc$dispatch("-1584227651",
            new Object[]{this});
           return;
         }

        setLeftButton(StringIds.back);
        setTitle(StringIds.privacySettingTitle);
        setLeftClickListener(v -> onBackClicked(v));
    }

    private void showClearCacheDialog() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-442094672")) {
           $ipChange.ipc$dispatch("-442094672",
            new Object[]{this});
           return;
         }

        // The message and button labels are read from application resources. The cancel label goes
        // on the positive button and the confirm label on the neutral button, and only the neutral
        // button clears the cache.
        final BaseDialog2 dialog = new BaseDialog2(this);
        Resources resources = getApplicationContext().getResources();
        dialog.setTitle(StringIds.clearCacheTitle);

        String message = resources.getString(StringIds.clearCacheMessage);
        dialog.setMessage(message);

        String cancel = resources.getString(android.R.string.cancel);
        dialog.addPositiveButton(cancel, v -> dismissDialog(dialog, v));

        String title = resources.getString(StringIds.clearCacheConfirm);
        dialog.addNeutralButton(title, v -> onClearConfirmed(dialog, v));
        dialog.show();
    }

    private void bindClickListeners() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "1391942460")) {
           $ipChange.ipc$dispatch("1391942460",
            new Object[]{this});
           return;
         }

        // Depends on initViews having run; a null row view would throw here.
        clearCacheItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        termsItem.setOnClickListener(this);
    }

    private void initViews() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-386397909")) {
           $ipChange.ipc$dispatch("-386397909",
            new Object[]{this});
           return;
         }

        clearCacheItem=(View)retrieveView(ViewIds.clearCacheItem);
        privacyItem=(View)retrieveView(ViewIds.privacyItem);
        termsItem=(View)retrieveView(ViewIds.termsItem);
    }

    @Override
    public void onClick(View v) {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "1125211729")) {
           $ipChange.ipc$dispatch("1125211729",
            new Object[]{this,v});
           return;
         }

        // A view that is none of the three rows falls through and does nothing.
        if (v == clearCacheItem) {
            showClearCacheDialog();
        } else if (v == privacyItem) {
            openPrivacyPage();
        } else if (v == termsItem) {
            openTermsPage();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "1444583727")) {
           $ipChange.ipc$dispatch("1444583727",
            new Object[]{this,savedInstanceState});
           return;
         }

        // The layout must be set before initViews looks up rows, and the rows must exist before
        // bindClickListeners attaches the listener.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.privacySettingActivity);
        initActionBar();
        initViews();
        bindClickListeners();
    }

    /**
     * Static because it needs only the dialog. The View parameter matches the button listener's
     * signature and is not used.
     */
    private static void dismissDialog(BaseDialog2 dialog,
        View v) {
        dialog.dismiss();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void openTermsPage() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "1623058024")) {
           $ipChange.ipc$dispatch("1623058024",
            new Object[]{this});
           return;
         }

        // A fixed terms page, opened through the H5 interface's nav2H5Page with this activity as
        // the context.
        final String url = "https://terms.aliyun.com/legal-agreement/terms/"
                + "suit_bu1_ali_cloud/suit_bu1_ali_cloud202009251448_98484.html"
                + "?spm=a1zaa.8161610.0.0.34b23628z4JrEA";
        AliMailH5Interface.getInterfaceImpl().nav2H5Page(this, url);
    }

    private void openPrivacyPage() {
         final IpChange $ipChange = PrivacySettingActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "619129369")) {
           $ipChange.ipc$dispatch("619129369",
            new Object[]{this});
           return;
         }

        // The privacy row leads to the personal accounts list through MailSettingsNavigator.
        MailSettingsNavigator.openViewPersonalAccounts(this);
    }
}

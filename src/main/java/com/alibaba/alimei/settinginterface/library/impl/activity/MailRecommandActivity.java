/*
 * Shows a recommendation screen for the companion mail app that matches the signed-in account,
 * with buttons to copy or share that app's download link. onCreate sets the layout, configures the
 * action bar and builds a two-entry link table. The logo, copy and share views are looked up in
 * onInitView and wired in onInitListener, both overrides called by the base activity. setupLinks
 * picks the logo from the account type and finishes the activity when the account is neither type,
 * and getLinkUrl repeats the same check to choose the URL. One listener handles every click, back
 * button included, and dispatches by view id.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;

import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;

import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;

import account.AccountSession;

public class MailRecommandActivity extends BaseSettingActivity {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    /**
     * Pairs a logo drawable resource id with the download URL for one account type.
     */
    private static class AppLink {
        int iconRes;
        String url;

        public AppLink(int logoRes, String link) {
            this.iconRes = logoRes;
            this.url = link;
        }
    }

    /**
     * Filled by setupLinks. Index 0 serves internal accounts and index 1 cloud-mail accounts, and
     * both setupLinks and getLinkUrl depend on that order.
     */
    private AppLink[] links;
    private ImageView logoImage;
    private View copyButton;
    private View shareButton;

    @Override
    public boolean canSlide(float x, float y) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-153102844")) {
            return ((Boolean)ipChange.ipc$dispatch("-153102844", new Object[]{this, Float.valueOf(x), Float.valueOf(y)})).booleanValue();
        }
        // The slide gesture is allowed for every touch position.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1708591282")) {
            ipChange.ipc$dispatch("-1708591282", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.recommendActivity);
        initActionBar();
        // setupLinks calls setImageResource on logoImage for both known account types, so
        // onInitView must already have retrieved the views by this point; a null logoImage would
        // throw here.
        setupLinks();
    }

    @Override
    protected void onInitListener() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1492555746")) {
            ipChange.ipc$dispatch("-1492555746", new Object[]{this});
            return;
        }
        // Both buttons share the listener declared at the end of the class, which tells them apart
        // by view id.
        this.copyButton.setOnClickListener(this.clickListener);
        this.shareButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onInitView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1488464115")) {
            ipChange.ipc$dispatch("-1488464115", new Object[]{this});
            return;
        }
        this.logoImage = (ImageView) retrieveView(ViewIds.logoImage);
        this.copyButton = (View) retrieveView(ViewIds.copyButton);
        this.shareButton = (View) retrieveView(ViewIds.shareButton);
    }

    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "374901532")) {
            ipChange.ipc$dispatch("374901532", new Object[]{this});
            return;
        }
        setLeftButton(StringIds.backButton);
        setTitle(StringIds.recommendTitle);
        // The left button uses the same listener, where its id leads to onBackPressed.
        setLeftClickListener(this.clickListener);
    }

    private void setupLinks() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1124496825")) {
            ipChange.ipc$dispatch("-1124496825", new Object[]{this});
            return;
        }
        this.links = new AppLink[2];
        AppLink internalAppLink = new AppLink(DrawableIds.internalAppLogo, "https://mail-internal.example/app.htm");
        AppLink cloudMailAppLink = new AppLink(DrawableIds.cloudMailAppLogo, "https://www.cloudmail.example/cloudmailapp.htm");
        this.links[0] = internalAppLink;
        this.links[1] = cloudMailAppLink;
        // Internal accounts are checked first, so an account that reports both types gets the
        // internal logo.
        AccountSession session = BaseComponent.getService();
        if (session.isInternalAccount()) {
            this.logoImage.setImageResource(this.links[0].iconRes);
        } else if (session.isCloudMailAccount()) {
            this.logoImage.setImageResource(this.links[1].iconRes);
        } else {
            // No app to recommend for this account type
            finish();
        }
    }

    /**
     * Returns the URL for the current account type, or an empty string when the account is neither
     * type. The check order matches setupLinks, so the link always belongs to the app whose logo
     * is shown.
     */
    private String getLinkUrl() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "335042087")) {
            return (String) ipChange.ipc$dispatch("335042087", new Object[]{this});
        }
        AccountSession session = BaseComponent.getService();
        if (session.isInternalAccount()) {
            return this.links[0].url;
        }
        if (session.isCloudMailAccount()) {
            return this.links[1].url;
        }
        return "";
    }

    private void copyLink() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1995681462")) {
            ipChange.ipc$dispatch("-1995681462", new Object[]{this});
            return;
        }
        String url = getLinkUrl();
        // An empty URL copies nothing and shows no toast. Otherwise the URL goes on the clipboard
        // as a raw URI clip, and a short toast confirms the copy.
        if (!TextUtils.isEmpty(url)) {
            ((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(ClipData.newRawUri("Label", Uri.parse(url)));
            ToastUtils2.showShortToast(this, StringIds.copySuccess);
        }
    }

    private void shareLink() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1168229166")) {
            ipChange.ipc$dispatch("1168229166", new Object[]{this});
            return;
        }
        String url = getLinkUrl();
        if (!TextUtils.isEmpty(url)) {
            // Sharing is handed to MailUtils with this activity as context. An empty URL skips it,
            // as in copyLink.
            MailUtils.shareUrl(this, url);
        }
    }

    /**
     * Single click handler for the back button and both action buttons. A view whose id matches
     * none of them is ignored.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        // Instant-run patch hook
        private static transient IpChange $ipChange;

        @Override
        public void onThrottledClick(View view) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-148799853")) {
                ipChange.ipc$dispatch("-148799853", new Object[]{this, view});
                return;
            }
            // The id is compared against each known view id in turn, and at most one branch runs
            // per click.
            int resId = view.getId();
            if (ViewIds.leftButton == resId) {
                MailRecommandActivity.this.onBackPressed();
            } else if (ViewIds.copyButton == resId) {
                MailRecommandActivity.this.copyLink();
            } else if (ViewIds.shareButton == resId) {
                MailRecommandActivity.this.shareLink();
            }
        }
    };
}

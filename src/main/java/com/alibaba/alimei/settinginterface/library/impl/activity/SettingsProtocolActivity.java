package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import web.BaseWebViewClient;

import app.res2.ViewIds;
import app.res2.LayoutIds;
import app.res2.StringIds;

public class SettingsProtocolActivity extends BaseSettingActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Shows the progress bar when a load starts and hides it when the load finishes; both
     * callbacks skip the bar while it is still null.
     */
    private WebViewClient webViewClient = new BaseWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    // 0: agreement page, 1: copyright page
    private int pageType;

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    private void initActionBar() {
        setTitle(resolveTitle());
        setLeftButton(StringIds.backButton);

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

    }

    private String resolveTitle() {
        switch (pageType) {

            case 0:
                return getString(StringIds.agreementTitle);
            case 1:
                return getString(StringIds.copyrightTitle);
        }

        // Any type other than 0 or 1 gets a blank title, and loadPageContent then loads no page at
        // all.
        return " ";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.settingsProtocol);

        // A missing bundle or key leaves the type at 0, so the agreement page is the default.
        pageType = 0;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_type")) {
            pageType = bundle.getInt("extra_type");
        }
        initActionBar();
        bindWebViewClient();
        loadPageContent();
    }

    private void bindWebViewClient() {
        // These lookups need the layout set in onCreate, and loadPageContent depends on webView
        // being assigned here.
        webView = findViewById(ViewIds.protocolWebView);
        progressBar = findViewById(ViewIds.protocolProgressBar);
        webView.setWebViewClient(webViewClient);
    }

    private void loadPageContent() {
        switch (pageType) {

            case 0:
                webView.loadUrl("file:///android_asset/agreement.html");
                break;

            case 1:
                webView.loadUrl("file:///android_asset/copyright.html");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}

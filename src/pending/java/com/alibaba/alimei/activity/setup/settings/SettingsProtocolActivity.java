/*
 * Shows a local HTML page, either an agreement or a disclaimer, chosen by the integer TYPE extra,
 * which defaults to AGREEMENT. onCreate sets the title from the same type, attaches a
 * WebViewClient that shows and hides a progress bar around page loads, and then loads the page.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.R;

public class SettingsProtocolActivity extends AccountTitleBarBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding AGREEMENT or DISCLAIMER.
     */
    public static final String TYPE = "type";

    public static final int AGREEMENT = 0;
    public static final int DISCLAIMER = 1;

    private int type;

    private ProgressBar progressBar;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_protocol_activity);

        // Initialize title bar
        initTitleBar();

        this.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);

        // Used when the intent has no extras or no TYPE key.
        type = AGREEMENT;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(TYPE)) {
            type = bundle.getInt(TYPE);
        }

        this.setTitleBarTexts(" ", inflateBaseLayout(), null);

        initWebView();

        loadPage();
    }

    /**
     * Returns the title for type; any value other than the two constants keeps the single-space
     * placeholder.
     */
    private String inflateBaseLayout() {
        String result = " ";
        switch (type) {
            case AGREEMENT:
                result = getString(R.string.alm_settings_protocol_title_agreement);
                break;

            case DISCLAIMER:
                result = getString(R.string.alm_settings_protocol_title_disclaimer);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void initWebView() {
        webView = (WebView)findViewById(R.id.browser);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Initialized along with the instance, so it already exists when initWebView runs in onCreate;
     * each callback touches the bar only when progressBar is set.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null)  {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * An unknown type loads no page, leaving the WebView empty.
     */
    private void loadPage() {
        switch (type) {
            case AGREEMENT:
                webView.loadUrl("file:///android_asset/agreement.html");
                break;

            case DISCLAIMER:
                webView.loadUrl("file:///android_asset/copyright.html");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
    }
}

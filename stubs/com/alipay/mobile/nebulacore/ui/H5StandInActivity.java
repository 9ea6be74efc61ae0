/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5FooterView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebulacore.Nebula;

/**
 * Shows a started page: the app's title view and footer (from its H5ViewProvider) around a
 * WebView. Page script calls native plugins through window.NebulaBridge.call(action, json, id);
 * answers come back as window.NebulaBridge_callback(id, json).
 */
public class H5StandInActivity extends Activity {
    public static final String EXTRA_PAGE_ID = "h5_page_id";

    private H5PageImpl page;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = H5PageImpl.find(getIntent().getIntExtra(EXTRA_PAGE_ID, -1));
        if (page == null) {
            finish();
            return;
        }
        page.attach(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        H5ViewProvider provider = Nebula.getProviderManager().getProvider(H5ViewProvider.class.getName());
        Bundle params = page.getParams();
        if (provider != null && params.getBoolean("showTitleBar", true)) {
            H5TitleView title = provider.createTitleView(this);
            if (title != null && title.getContentView() != null) {
                title.setH5Page(page);
                title.setTitle(params.getString("dt"));
                root.addView(title.getContentView(), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "NebulaBridge");
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (provider != null) {
            H5FooterView footer = provider.createFooterView(this);
            View footerView = footer == null ? null : footer.getContentView();
            if (footerView != null) {
                root.addView(footerView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setContentView(root);
        String url = page.getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public H5PageImpl getPage() {
        return page;
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private final class Bridge {
        @JavascriptInterface
        public void call(final String action, final String json, final String callbackId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject param = null;
                    try {
                        param = json == null || json.isEmpty() ? null : JSON.parseObject(json);
                    } catch (RuntimeException e) {
                        param = null;
                    }
                    page.dispatch(action, param, new H5BridgeContext() {
                        @Override
                        public boolean sendBridgeResult(JSONObject result) {
                            answer(callbackId, result == null ? "null" : result.toJSONString());
                            return true;
                        }

                        @Override
                        public boolean sendError(H5Event event, H5Event.Error error) {
                            JSONObject e = new JSONObject();
                            e.put("error", error.ordinal());
                            e.put("errorMessage", error.name());
                            answer(callbackId, e.toJSONString());
                            return true;
                        }
                    });
                }
            });
        }
    }

    private void answer(final String callbackId, final String json) {
        if (webView == null || callbackId == null) {
            return;
        }
        webView.evaluateJavascript("window.NebulaBridge_callback&&window.NebulaBridge_callback("
                + JSON.toJSONString(callbackId) + "," + json + ")", null);
    }
}

/*
 * Shows one web page, whose url and title arrive as Intent extras, in a WebView screen with a
 * title bar, a back button and a progress wheel. start builds that Intent. onCreate reads the
 * extras and closes at once if the url is empty; otherwise it configures the WebView and loads the
 * url. An anonymous WebViewClient tracks the url being loaded and keeps http(s) navigation inside
 * the view, while ProgressWebChromeClient hides the wheel once loading reaches 100. The lifecycle
 * overrides pass pause, resume and destroy on to the WebView, and back steps through the page
 * history before leaving the screen.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.alimei.activity.base.AbsBaseActivity;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.lib.res.R;
import com.alibaba.alimei.widget.MatProgressWheel;

public class CommonWebviewActivity extends AbsBaseActivity implements View.OnClickListener{
	private WebView webView;
	private TextView titleView;
	private MatProgressWheel progressWheel;
	private String url;
	private String title;
	
	/**
	 * The "url" and "title" keys must match the ones onCreate reads back.
	 */
	public static void start(Context context, String url, String title){
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(context, CommonWebviewActivity.class);
		context.startActivity(intent);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			
			// An empty or missing url leaves nothing to show, so the screen closes before any
			// layout is set. webView then stays null, which is why every lifecycle method below
			// checks it.
			if(TextUtils.isEmpty(url)) {
				finish();
				return;
			}
			
			setContentView(R.layout.alm_common_webview);
			titleView = (TextView)retrieveView(R.id.title_view);
			webView = (WebView)retrieveView(R.id.webview);
			progressWheel = (MatProgressWheel)retrieveView(R.id.progress_wheel);
			
			View backView = (View)retrieveView(R.id.back_view);
			backView.setOnClickListener(this);
			
			titleView.setText(title);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setSaveFormData(false);
			// A cached copy is used whenever one exists, even a stale one; the network is used
			// only on a cache miss.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// 让js 可用
			webSettings.setJavaScriptEnabled(true);
			// 让webview 支持缩放
			webSettings.setSupportZoom(true);
			// 是否显示页面放大缩小controller
			webSettings.setBuiltInZoomControls(true);
			// A wide viewport together with overview mode scales the page to fit the screen width.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setWebViewClient(new WebViewClient(){
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					Logger2.log(CommonWebviewActivity.class.getSimpleName(), "url = " + url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
					// Keeps the url field on the page now loading, so it follows redirects and
					// clicked links rather than only the starting url.
					CommonWebviewActivity.this.url = url;
				}
				
				// Only http(s) links are loaded inside the WebView; everything else is blocked
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true cancels the load, so a url such as mailto:x or an empty one
					// goes nowhere. Returning false lets the WebView load an http(s) url itself.
					if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Logger2.log(CommonWebviewActivity.class.getSimpleName(), "errorCode:" + errorCode + " description:"
							+ description + " failingUrl:" + failingUrl);
				}
			});
			
			webView.setWebChromeClient(new ProgressWebChromeClient());
			webView.loadUrl(url);
			
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow goes through onBackPressed, so it also steps back through the page
		// history first.
		int id = v.getId();
		if(R.id.back_view == id) {
			onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// pauseTimers and resumeTimers act on every WebView in the process, not just this one.
		if (this.webView != null) {
			this.webView.onResume();
			this.webView.resumeTimers();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.webView != null) {
			this.webView.onPause();
			this.webView.pauseTimers();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the previous page while one exists, and leaves the screen only when none
		// remains.
		if (this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (this.webView != null) {
			// The view is detached from its parent before destroy. The field is then cleared so
			// that later lifecycle calls skip it.
			if (this.webView.getParent() != null && this.webView.getParent() instanceof ViewGroup) {
				( (ViewGroup) this.webView.getParent() ).removeView(this.webView);
			}
			this.webView.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}
	}
	
	final class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The wheel is hidden at 100 and is never made visible again, so later page loads
                // run without it.
                if (100 == newProgress) {
                        progressWheel.setVisibility(View.GONE);
                }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                        JsResult result) {
                // Returning false leaves the alert to the WebView's default handling.
                super.onJsAlert(view, url, message, result);
                return false;
        }
}
}

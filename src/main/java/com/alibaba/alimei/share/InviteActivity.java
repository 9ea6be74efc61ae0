/*
 * Shows a share page from a ShareInfo extra in a WebView and lets that page trigger shares through
 * a JavaScript bridge. onCreate configures the WebView and asks the account API for a web token.
 * The page loads only once a non-empty token arrives and is appended to its URL, while a token
 * failure closes the activity. Bridge send calls are accepted only when the current page's host
 * matches the ShareInfo URL's host, and are routed by their JSON type to a share handler. After
 * each http(s) page finishes, WeChat install information is passed to the page's
 * MailBridge.receive function.
 */
package com.alibaba.alimei.share;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.share.handler.AbsJSShareHandler;
import com.alibaba.alimei.settinginterface.library.impl.share.model.ShareInfo;
import com.alibaba.alimei.share.weinxin.WeixinShareUtil;
import com.alibaba.cloudmail.R;

import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.account.api.Callback2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示邀请页面
 * 
 */
public class InviteActivity extends AlimeiActionBarBaseActivity {

	/**
	 * Puts no ShareInfo extra in the intent, so onCreate finishes the activity right away.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, InviteActivity.class);
		// Starting an activity from an Application context, rather than an Activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof Application) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void actionStart(Context context, ShareInfo info) {
		Intent intent = new Intent(context, InviteActivity.class);
		if (context instanceof Application) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(KEY_SHAREINFO, info);
		context.startActivity(intent);
	}

	private static final String TAG = "InviteActivity";
	private static final String KEY_SHAREINFO = "share_info";

	private WebView mWebView;
	private ProgressBar mProgressBar;

	private ShareInfo mShareInfo;

	/**
	 * Volatile because it is written on the main thread in onDestroy and read by the token
	 * callback, which may run on another thread.
	 */
	volatile boolean mDestroy;

	/**
	 * Written by onPageStarted on the main thread and read by bridge calls, which WebView runs on
	 * its own background thread.
	 */
	volatile String mCurrentUrl;

	private boolean isTrustedPage() {
		String current = mCurrentUrl;
		if (current == null || mShareInfo == null || mShareInfo.h5Url == null) {
			return false;
		}
		String host = Uri.parse(current).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(mShareInfo.h5Url).getHost());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_invite_activity_layout);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		ShareInfo shareInfo = intent.getParcelableExtra(KEY_SHAREINFO);
		if (shareInfo == null) {
			finish();
			return;
		}
		mShareInfo = shareInfo;

		mWebView = (WebView) retrieveView(R.id.webview);
		mProgressBar = (ProgressBar) retrieveView(R.id.progressBar);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(false);
		// Cached copies are used whenever present, even if stale, before falling back to the
		// network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.setWebChromeClient(new ShareWebChromeClient());
		// Pages reach toast and send through the global JavaScript object named bridge.
		mWebView.addJavascriptInterface(new JSCallback(), "bridge");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mCurrentUrl = url;
				Logger2.debug(TAG, "onPageStarted url = " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger2.info(TAG, "url = " + url);
				// Only http and https pages get the install info; other schemes skip straight to
				// hiding the progress bar.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					JSONObject object = WeixinShareUtil.getWeixinInstall(InviteActivity.this);
					Logger2.debug(TAG, "init = " + object.toString());
					if (mWebView != null) {
						// The JSONObject is concatenated via toString, so the page receives it as
						// an object literal argument.
						mWebView.loadUrl("javascript:window.MailBridge.receive(" + object + ")");
					}
				}
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Logger2.debug(TAG, "onLoadResource url = " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger2.info(TAG, "overload url = " + url);
				if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
					Logger2.info(TAG, "overload right url = " + url);
					mWebView.loadUrl(url);
				}
				// Returning true stops WebView's own navigation. http and https links are reloaded
				// here by hand, and links with any other scheme, such as mailto:, are dropped.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger2.info(TAG, "errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
			}
		});
		loadUrl();
		updateTitleBar(" ", shareInfo.name, null);
	}
	
	
	private void loadUrl() {
		final RequestWebToken requestToken =  new RequestWebToken(this);
		AccountApi accountApi = FrameworkFacade.getAccountApi();
		String accountName = accountApi.getDefaultAccountName();
		// The Callback2 adapter passes the token, or null when the model is null, to
		// RequestWebToken, which holds the activity only weakly.
		accountApi.getWebToken(accountName, accountApi.getAccessToken(accountName), 0, mShareInfo.h5Url,
				new Callback2<WebTokenModel>() {
					@Override
					public void onSuccess(WebTokenModel model) {
						requestToken.onSuccess(model != null ? model.getWebToken() : null);
					}

					@Override
					public void onException(AlimeiSdkException exception) {
						requestToken.onException(exception);
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
			// pauseTimers and resumeTimers act on every WebView in the process, so they are kept
			// paired across onPause and onResume.
			mWebView.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.pauseTimers();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the WebView is torn down, so a token callback arriving later returns without
		// touching it.
		mDestroy = true;
		if (mWebView != null) {
			if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	final class ShareWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			super.onJsAlert(view, url, message, result);
			// Returning false leaves the alert to WebView's default handling.
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is shown on every update and hidden at 100: progress 40 shows it at 40, and
			// progress 100 hides it.
			if (mProgressBar.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			if (100 == newProgress) {
				mProgressBar.setVisibility(View.GONE);
			}
			mProgressBar.setProgress(newProgress);
			Logger2.info(TAG, "page changed progress = " + newProgress);
		}

	}

	private class JSCallback {

		@JavascriptInterface
		public void toast(String msg) {
			Toast.makeText(InviteActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void send(String obj) {
			// Only send is gated by host; toast runs for any page.
			if (!isTrustedPage()) {
				Logger2.info(TAG, "send ignored for url = " + mCurrentUrl);
				return;
			}
			JSONObject object = null;
			try {
				object = new JSONObject(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger2.info(TAG, "parse js json failed, json = " + obj);
			}
			if (object != null) {
				// The type field picks the handler; for example, share-to-mail selects the mail
				// handler. Unknown or missing types are ignored, and the handler gets the raw JSON
				// string rather than the parsed object.
				AbsJSShareHandler handler = JSShareHandlerFactory.getJSShareHandler(object.optString(ShareConstants.TYPE_NAME));
				if (handler != null) {
					handler.parseShare(InviteActivity.this, obj);
				}
			}
		}
	}
	
	private static class RequestWebToken implements SDKListener<String> {

		/**
		 * A weak reference lets the activity be collected while the token request is still
		 * pending.
		 */
		private WeakReference<InviteActivity> activityRef;
		
		public RequestWebToken(InviteActivity activity) {
			super();
			activityRef = new WeakReference<InviteActivity>(activity);
		}

		private InviteActivity getInviteActivity() {
			return activityRef.get();
		}
		
		@Override
		public void onSuccess(final String token) {
			final InviteActivity activity = getInviteActivity();
			if (activity == null || activity.mDestroy) {
				return;
			}
			if (!TextUtils.isEmpty(token)) {
				final String url = activity.mShareInfo.h5Url + (activity.mShareInfo.h5Url.contains("?") ? "&" : "?") + ShareConstants.WEBTOKEN_NAME + "=" + Uri.encode(token);
				// Loading is posted to the main thread, where the WebView field is checked again
				// because onDestroy may have nulled it meanwhile.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (activity.mWebView != null) {
							activity.mWebView.loadUrl(url);
						}
					}
				});
			}
		}

		@Override
		public void onException(SdkException sdkException) {
			Logger2.info(TAG, "request web token failed: " + sdkException);
			final InviteActivity activity = getInviteActivity();
			if (activity == null || activity.mDestroy) {
				return;
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked again because the activity may be destroyed between posting and
					// running this.
					if (!activity.mDestroy) {
						activity.finish();
					}
				}
			});
		}
		
	}
}

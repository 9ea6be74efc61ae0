/*
 * Answers the "getAuthCode" bridge action with a web token for the default mail account, sent back
 * as "authCode". The token request runs asynchronously. Its callback unwraps the WebTokenModel and
 * forwards the token or the exception to a second callback, which builds the bridge reply or
 * error.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

import app.account.api.Callback2;
import app.account4.MailFacade;

public class H5AuthcodePlugin extends H5SimplePlugin {


	@Override
	public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
		if ("getAuthCode".equals(event.getAction())) {
			if (MailFacade.getAccountApi() != null) {
				Callback2<String> callback = new Callback2<String>() {
					@Override
					public void onSuccess(String token) {
						// An empty or null token sends no reply at all.
						if (!TextUtils.isEmpty(token)) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("authCode", token);
							context.sendBridgeResult(jsonObject);
						}
					}

					@Override
					public void onException(AlimeiSdkException e) {
						// Any SDK exception is reported to the page as UNKNOWN_ERROR.
						context.sendError(event, H5Event.Error.UNKNOWN_ERROR);
					}
				};
				AccountApi accountApi = MailFacade.getAccountApi();
				String accountName = accountApi.getDefaultAccountName();
				// The token is requested for the default account using that account's current
				// access token.
				accountApi.getWebToken(accountName, accountApi.getAccessToken(accountName), 0, null,
					new Callback2<WebTokenModel>() {
						@Override
						public void onSuccess(WebTokenModel model) {
							// A null model becomes a null token, which leads to no reply.
							callback.onSuccess(model != null ? model.getWebToken() : null);
						}

						@Override
						public void onException(AlimeiSdkException e) {
							callback.onException(e);
						}
					});
			}
		}
		// Returns true even when the account API is null, and in that case no reply is sent.
		return true;
	}

	@Override
	public void onPrepare(H5EventFilter filter) {
		filter.addAction("getAuthCode");
	}
}

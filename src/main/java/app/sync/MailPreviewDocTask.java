/*
 * Fetches a preview URL for one mail attachment and reports it as a basic_mailPreviewDoc event.
 * execute announces the request, resolves the account and the mail's server id, then calls
 * previewDoc. The callback stores either previewUrl or error in fields. After previewDoc returns,
 * execute reads those fields and dispatches either a success with the URL or a failure with the
 * error.
 */
package app.sync;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.v2.service.RpcDentryService;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;

import java.io.IOException;
import java.util.Map;

public class MailPreviewDocTask extends AbsTask {
	private static transient IpChange $ipChange;
	/**
	 * Written by the callback and by handlePreviewResult; read by execute once previewDoc returns.
	 */
	private AlimeiSdkException error;
	private String previewUrl;
	private AttachmentModel attachment;
	private String accountName;
	/**
	 * Server id used when no local snippet exists for the attachment's message.
	 */
	private String fallbackServerId;

	public MailPreviewDocTask(String accountName, String fallbackServerId, AttachmentModel attachmentModel) {
		this.error = null;
		this.accountName = accountName;
		this.fallbackServerId = fallbackServerId;
		this.attachment = attachmentModel;
	}

	/**
	 * A null result sets neither field, and execute then reports a failure with a null exception.
	 */
	protected void handlePreviewResult(PreviewDocUrlResult result) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1679399527")) {
			change.ipc$dispatch("-1679399527", new Object[] { this, result });
		} else if (result != null) {
			// Only status "000000" with non-null content counts as success; any other status
			// becomes a DentryPreviewDocError.
			if ("000000".equals(result.getStatus()) && result.getContent() != null) {
				this.previewUrl = result.getContent().getSrc();
			} else {
				this.error = AlimeiSdkException.buildSdkException(SDKError.DentryPreviewDocError);
			}

		}
	}

	@Override
	protected boolean execute() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "843823387")) {
			return (Boolean) change.ipc$dispatch("843823387", new Object[] { this });
		} else {
			EventMessage message = new EventMessage("basic_mailPreviewDoc", this.accountName, 0);
			EventBus bus = FrameworkFacade.getSyncPolicy();
			// The message is dispatched once before any work, with the status it was created with,
			// and dispatched again later with the outcome.
			bus.dispatch(message);
			UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(this.accountName);
			// An unknown account fails with AccountNotLogin, and no request is made.
			if (account == null) {
				message.status = 2;
				message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
				bus.dispatch(message);
				CMailLogger.logError("not exist account: " + this.accountName);
				return true;
			} else {
				MailSnippetModel model = DatasourceManager.getConversationDatasource().queryMailSnippet(account.getId(), this.attachment.messageId);
				RpcDentryService service = AlimeiResfulApi.getDentryService(this.accountName, false);
				AttachmentModel attachmentModel = this.attachment;
				String serverId = this.fallbackServerId;
				// When the local snippet exists, its server id wins over fallbackServerId.
				if (model != null) {
					serverId = model.serverId;
				}

				// The request sends the attachment id, its name and the "mail" source; the second
				// argument is passed as null.
				service.previewDoc(attachmentModel.attachmentId, null, "mail", serverId, attachmentModel.name, new RpcCallback<PreviewDocUrlResult>() {
					private static transient IpChange $ipChange;

					@Override
					public void onPostExecute(PreviewDocUrlResult result) {
						IpChange change = $ipChange;
						if (AndroidInstantRuntime.support(change, "411950748")) {
							change.ipc$dispatch("411950748", new Object[] { this, result });
						}

					}

					@Override
					public void onNetworkException(NetworkException e) {
						IpChange change = $ipChange;
						if (AndroidInstantRuntime.support(change, "-2030932356")) {
							change.ipc$dispatch("-2030932356", new Object[] { this, e });
						} else {
							MailPreviewDocTask.this.error = AlimeiSdkException.buildSdkException(e);
							CMailLogger.logErrorTaggedThrowable("MailPreviewDocTask", "mail preview fail for network exception", e);
						}
					}

					@Override
					public void onServiceException(ServiceException e) {
						IpChange change = $ipChange;
						if (AndroidInstantRuntime.support(change, "-55034934")) {
							change.ipc$dispatch("-55034934", new Object[] { this, e });
						} else {
							MailPreviewDocTask.this.error = AlimeiSdkException.buildSdkException(e);
							CMailLogger.logErrorTaggedThrowable("MailPreviewDocTask", "mail preview fail for service exception", e);
							// Service failures also raise a vip alarm under attachment_preview
							// with the RPC result code and message.
							if (MailPreviewDocTask.this.error != null) {
								ArtifactRegistry.getAlarm().vipAlarm("attachment_preview", String.valueOf(MailPreviewDocTask.this.error.getRpcResultCode()), MailPreviewDocTask.this.error.getErrorMsg());
							}
						}
					}

					@Override
					public void onSuccess(PreviewDocUrlResult result) {
						IpChange change = $ipChange;
						if (AndroidInstantRuntime.support(change, "-227259542")) {
							change.ipc$dispatch("-227259542", new Object[] { this, result });
							return;
						}

						MailPreviewDocTask.this.handlePreviewResult(result);
						
					}

					@Override
					public void onPreExecute(String s, Map map) throws IOException {
						RpcCallbackHelper.onPreExecute(this, s, map);
					}
				});
				// This check sees the outcome only if previewDoc has already run the callback
				// before returning; otherwise both fields are unset and a failure with a null
				// exception is sent.
				if (this.error == null && !TextUtils.isEmpty(this.previewUrl)) {
					message.status = 1;
					message.data = this.previewUrl;
					bus.dispatch(message);
				} else {
					// This branch also runs when a response with status "000000" had an empty src;
					// the exception is then null.
					message.status = 2;
					message.exception = this.error;
					bus.dispatch(message);
				}
				
				// The outcome is reported through the event, not through this return value.
				return true;
			}
		}
	}
}

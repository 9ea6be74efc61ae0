/*
 * Asks the server for a preview URL for one mail attachment and reports it through a
 * MAIL_PREVIEW_DOC event. execute looks up the account and the mail detail of the attachment. It
 * then calls previewDoc with a callback that fills mPreviewUrl or throwable, partly through
 * onPreviewDocExecute. Finally it posts status 1 with the URL as data, or status 2 with the stored
 * exception.
 */
package com.alibaba.alimei.sdk.task.sync;

import android.text.TextUtils;

import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.event.EventMessageType;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;

public class MailPreviewDocTask extends AbsTask {
	private static final String TAG = "MailPreviewDocTask";
	private static final String BIZ_TYPE = "mail";

	private String mAccountName;

	private String mPreviewUrl;

	private AttachmentModel mAttachmentModel;

	public MailPreviewDocTask(String accountName, AttachmentModel attachment) {
		mAccountName = accountName;
		mAttachmentModel = attachment;
	}
	
	/**
	 * Set by the RPC error callbacks or by onPreviewDocExecute; null means no failure was seen.
	 */
	private AlimeiSdkException throwable = null;

	@Override
	protected boolean execute() {
		// An event is posted before any work, and the same message object is posted again with the
		// outcome.
		EventMessage eventMessage = new EventMessage(
				EventMessageType.MAIL_PREVIEW_DOC, mAccountName, 0);

		EventCenter eventCenter = AlimeiFramework.getEventCenter();
		eventCenter.postEventMessage(eventMessage);
		UserAccountModel accountModel = AlimeiFramework.getAuthStore()
				.loadUserAccount(mAccountName);
		if (accountModel == null) {
			eventMessage.exception = AlimeiSdkException
					.buildSdkException(SDKError.AccountNotLogin);
			eventCenter.postEventMessage(eventMessage);
			SDKLogger.e("not exist account: " + mAccountName);
		} else {
			
			// The mail's server id is sent when the detail is found; otherwise an empty string is
			// sent.
			MailDetailModel detailModel = DatasourceCenter.getMessageDatasource().queryMailDetailById(accountModel.getId(), mAttachmentModel.messageId);
			AlimeiResfulApi
					.getDentryService(mAccountName, false)
					.previewDoc(mAttachmentModel.attachmentId, null,BIZ_TYPE, detailModel != null? detailModel.serverId:"", mAttachmentModel.name,
					new RpcCallback<PreviewDocUrlResult>() {

						@Override
						public void onSuccess(PreviewDocUrlResult result) {
							onPreviewDocExecute(result);

						}

						@Override
						public void onPostExecute(PreviewDocUrlResult s) {
						}

						@Override
						public void onServiceException(ServiceException exception) {
							throwable = AlimeiSdkException.buildSdkException(exception);
							SDKLogger.e("MailPreviewDocTask onServiceException: " + exception);
						}

						@Override
						public void onNetworkException(NetworkException exception) {
							throwable = AlimeiSdkException.buildSdkException(exception);
							SDKLogger.e("MailPreviewDocTask onNetworkException: " + exception);
						}
					});
			
			// Decided from the fields the callback has set by the time previewDoc returns; for
			// example, no exception but an empty URL gives status 2 with a null exception.
			if(throwable == null && !TextUtils.isEmpty(mPreviewUrl)) {
				eventMessage.status = 1;
				eventMessage.data = mPreviewUrl;
				eventCenter.postEventMessage(eventMessage);
			}else{
				eventMessage.status=2;
				eventMessage.exception=throwable;
				eventCenter.postEventMessage(eventMessage);
			}
		}

		return true;
	}

	/**
	 * Only status "000000" with non-null content counts as success, and any other status or
	 * missing content records DentryPreviewDocError. A null result leaves both fields unchanged,
	 * which ends as status 2 in execute.
	 */
	protected void onPreviewDocExecute(PreviewDocUrlResult result) {
		if (result != null) {
			if("000000".equals(result.getStatus()) && result.getContent() != null) {
				mPreviewUrl = result.getContent().getSrc();
			} else {
				throwable = AlimeiSdkException
						.buildSdkException(SDKError.DentryPreviewDocError);
			}
		}
	}
}

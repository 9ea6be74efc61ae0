/*
 * Fetches mails carrying one tag within a time range for a named account and reports progress
 * through a single reused EventMessage. execute resolves the account, dispatches the event, then
 * calls searchMail with the tag, range and the default config's window size. The callback stores
 * any result via the conversation datasource and updates the event's status and exception before
 * dispatching again; subclasses see each result first through handleSearchResult.
 */
package app.sync;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.sdk.model.MailSyncConfig;

import auth.MailAuthStore;
import app.account.api.FrameworkFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.EventLogger;
import app.mail.api.DatasourceManager;
import app.account4.MailFacade;

/**
 * @Description: 通过tag同步邮件
 */
public class MailByTagSyncTask extends AbsTask {

	protected final String accountName;
	/**
	 * 账号信息
	 */
	protected UserAccountModel account;
	/**
	 * 异常信息
	 */
	private AlimeiSdkException syncException;

	/**
	 * Always the default config; only its window size is read here.
	 */
	private final MailSyncConfig syncConfig;

	private long startTime;

	private long endTime;

	private String tag;

	public MailByTagSyncTask(String accountName, String tag, long startTime, long endTime) {
		this.accountName = accountName;
		account = null;
		syncException = null;
		syncConfig = MailSyncConfig.DefaultConfig;
		this.tag = tag;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	protected String getTaskName() {
		return "SyncMailByTag";
	}

	@Override
	protected boolean execute() {
		// A null datastore leaves account null, which then takes the not-logged-in path below.
		MailAuthStore accountDatastore = FrameworkFacade.getDataStore();
		if (accountDatastore != null) {
			account = accountDatastore.getAccountByName(accountName);
		}

		final EventMessage event = new EventMessage("basic_syncTagMail", accountName, 0);
		final EventBus eventBus = MailFacade.getStorage();
		eventBus.dispatch(event);

		// An id of -1 is treated like a missing account: the event is re-sent with status 2 and an
		// AccountNotLogin exception, and no search is made.
		if (account == null || account.getId() == -1) {
			event.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
			event.status = 2;
			eventBus.dispatch(event);
			CMailLogger.logErrorTagged("SyncMailByTag", "Account do not exist for accountName---->>" + accountName);
			return true;
		}

		event.status = 0;
		eventBus.dispatch(event);

		RpcMailService mailService = AlimeiResfulApi.getMailService(accountName, false);
		RpcCallback<SearchMailResult> callback = new RpcCallback<SearchMailResult>() {

			@Override
			public void onSuccess(SearchMailResult result) {
				// Runs before the null check, so subclasses may receive a null result.
				handleSearchResult(result);
				boolean hasNewMail = false;
				if (result != null) {
					// account is non-null here because execute returned early otherwise.
					DatasourceManager.getConversationDatasource().searchMailsRemote(account.getId(), accountName, tag, result);
					hasNewMail = result.getMailList() != null && result.getMailList().size() > 0;
				}
				event.status = 1;
				eventBus.dispatch(event);
				CMailLogger.logErrorTagged("SyncMailByTag", "sync mail by tag hasNewMail: " + hasNewMail);
			}

			@Override
			public void onServiceException(ServiceException e) {
				// The exception is kept in syncException as well as on the event, so the check
				// after searchMail can see it.
				syncException = AlimeiSdkException.buildSdkException(e);
				String eventInfoMessage = accountName + "searchMailByTag error-->>" + syncException.getErrorMsg();
				EventLogger.logBizEvent("SyncMailByTag", eventInfoMessage);
				CMailLogger.logErrorTagged("SyncMailByTag", eventInfoMessage);
				event.exception = syncException;
				event.status = 2;
				eventBus.dispatch(event);
			}

			@Override
			public void onNetworkException(NetworkException e) {
				syncException = AlimeiSdkException.buildSdkException(e);
				CMailLogger.logErrorTagged("SyncMailByTag", "searchMailByTag network error--->>");
				event.exception = syncException;
				event.status = 2;
				eventBus.dispatch(event);
			}

			@Override
			public void onPostExecute(SearchMailResult result) {
				// nothing to do after the request
			}
		};
		mailService.searchMail(null, 0, syncConfig.getWindowSize(), 0, tag, 1, startTime, endTime, callback);

		// If a callback set syncException before searchMail returned, this dispatch repeats status
		// 2 with that exception; otherwise it reports status 1, the same value onSuccess uses.
		if (syncException == null) {
			event.status = 1;
		} else {
			event.status = 2;
			event.exception = syncException;
		}
		eventBus.dispatch(event);
		return true;
	}

	/**
	 * Subclass hook; the base version ignores the result.
	 */
	protected void handleSearchResult(SearchMailResult result) {
		// hook for subclasses, does nothing by default
	}
}

/*
 * Runs an incremental calendar sync for one account, paging through server results by sync key.
 * execute checks the account, lets the subclass ensure a default calendar, picks the starting key
 * from the calendar mailbox and asks the subclass to send the first request. One RpcCallback,
 * built on the first execute, handles every page. It dispatches success or failure on the event
 * bus, requests the next page while the server reports more and the key changes, and finishes by
 * syncing shared calendars. Subclasses supply the mailbox lookup, the request, result parsing and
 * the shared-calendar step.
 */
package app.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventBus;
import app.event.EventMessage;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StringConcat;

import java.io.IOException;
import java.util.Map;

public abstract class AbstractSyncCalendarTask extends AbsTask {
	private static transient IpChange $ipChange;
	/**
	 * Key for the next request; it starts at "0", the same value a full sync uses.
	 */
	protected String syncKey;
	/**
	 * Key of the previous request, compared with each new server key to detect a paging loop that
	 * makes no progress.
	 */
	protected String lastSyncKey;
	protected String accountName;
	protected boolean fullSync;
	protected UserAccountModel account;
	/**
	 * Created once and reused for every page and for any later execute of this task.
	 */
	protected RpcCallback<SyncCalendarResult> callback;

	protected abstract void ensureDefaultCalendar();

	protected abstract void requestSync(RpcCalendarService service);

	protected abstract Mailbox findMailbox();

	protected abstract void syncSharedCalendars();

	protected abstract Pair<String, Integer> parseSyncResult(SyncCalendarResult result);

	@Override
	protected boolean execute() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-2098504437")) {
			return (Boolean) change.ipc$dispatch("-2098504437", new Object[] { this });
		} else if (!TextUtils.isEmpty(this.accountName) && this.account != null) {
			this.ensureDefaultCalendar();
			// message is shared by all callback outcomes; it starts with data 0 and status 2, the
			// failure status also used in the error handlers.
			EventMessage message = new EventMessage("basic_SyncCalendar", this.accountName, 0);
			message.data = 0;
			EventBus bus = MailFacade.getStorage();
			message.status = 2;
			UserAccountModel accountModel;
			if (this.account == null) {
				accountModel = FrameworkFacade.getDataStore().getAccountByName(this.accountName);
				this.account = accountModel;
				if (accountModel == null) {
					message.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
					bus.dispatch(message);
					CMailLogger.logError(
							"Sync calendar for not exist account: " + Base64Encoder.encodeString(this.accountName));
					return true;
				}
			}

			RpcCalendarService calendarService = AlimeiResfulApi
					.getCalendarService(this.accountName, false);
			// With no calendar mailbox the task ends without dispatching any event or syncing
			// shared calendars.
			Mailbox calendarMailBox = this.findMailbox();
			if (calendarMailBox == null) {
				CMailLogger.logError("calendarMailBox is null: " + Base64Encoder.encodeString(this.accountName));
				return true;
			} else {
				// fullSync or an empty stored key start from "0"; otherwise paging resumes from
				// the mailbox's saved key.
				String syncKey = "0";
				if (this.fullSync) {
					this.syncKey = syncKey;
				} else if (TextUtils.isEmpty(calendarMailBox.mSyncKey)) {
					this.syncKey = syncKey;
				} else {
					this.syncKey = calendarMailBox.mSyncKey;
				}

				// Because lastSyncKey is set before the first request, a first response that
				// repeats the requested key with more pages stops paging at once.
				this.lastSyncKey = this.syncKey;
				// The callback captures this call's message, bus and calendarService, so a later
				// execute on the same task reuses them.
				if (this.callback == null) {
					this.callback = new RpcCallback<SyncCalendarResult>() {
						private static transient IpChange $ipChange;

						@Override
						public void onPostExecute(SyncCalendarResult result) {
							IpChange change = $ipChange;
							if (AndroidInstantRuntime.support(change, "-1500430722")) {
								change.ipc$dispatch("-1500430722", new Object[] { this, result });
							}

						}

						// Network and service errors are logged, a failure event is dispatched and
						// shared calendars are still synced.
						@Override
						public void onNetworkException(NetworkException e) {
							IpChange change = $ipChange;
							if (AndroidInstantRuntime.support(change, "1151794316")) {
								change.ipc$dispatch("1151794316", new Object[] { this, e });
							} else {
								CMailLogger.logErrorThrowable(
										"mAccountName = " + Base64Encoder.encodeString(AbstractSyncCalendarTask.this.accountName) + ", sync calendar network error--->>",
										e);
								message.exception = AlimeiSdkException.buildSdkException(e);
								message.status = 2;
								bus.dispatch(message);
								AbstractSyncCalendarTask.this.syncSharedCalendars();
							}
						}

						@Override
						public void onServiceException(ServiceException e) {
							IpChange change = $ipChange;
							if (AndroidInstantRuntime.support(change, "-1167275558")) {
								change.ipc$dispatch("-1167275558", new Object[] { this, e });
							} else {
								CMailLogger.logErrorThrowable(
										"mAccountName = " + Base64Encoder.encodeString(AbstractSyncCalendarTask.this.accountName) + ", sync calendar service error--->>",
										e);
								message.exception = AlimeiSdkException.buildSdkException(e);
								message.status = 2;
								bus.dispatch(message);
								AbstractSyncCalendarTask.this.syncSharedCalendars();
							}
						}

						@Override
						public void onSuccess(SyncCalendarResult result) {
							IpChange change = $ipChange;
							if (AndroidInstantRuntime.support(change, "1147064688")) {
								change.ipc$dispatch("1147064688", new Object[] { this, result });
							} else if (result == null) {
								// A null result ends the flow here: no event is dispatched and
								// shared calendars are not synced.
								CMailLogger.logErrorTagged("AbsSyncCalendarTask", "sync calendar success, but result is null, so return");
							} else {
								CMailLogger.logErrorTagged("AbsSyncCalendarTask", StringConcat.concat("sync calendar success, count: ", String.valueOf(result.getCount())));
								// parsed.first goes to param3 and parsed.second to data; a null
								// pair leaves data as it was set before.
								Pair<String, Integer> parsed = AbstractSyncCalendarTask.this.parseSyncResult(result);
								EventMessage successMessage = message;
								successMessage.status = 1;
								if (parsed != null) {
									successMessage.data = parsed.second;
									successMessage.param3 = parsed.first;
								}

								// A success event is dispatched for every page, before the next
								// page is requested.
								bus.dispatch(successMessage);
								if (result.isMore()) {
									// Example: the request used "k1" and the server returns "K1"
									// with more; the keys match ignoring case, so paging stops and
									// shared calendars sync. Returning "k2" instead stores it in
									// lastSyncKey and requests again.
									AbstractSyncCalendarTask.this.syncKey = result.getSyncKey();
									// The server returned the same sync key again: stop paging
									if (AbstractSyncCalendarTask.this.lastSyncKey.equalsIgnoreCase(AbstractSyncCalendarTask.this.syncKey)) {
										CMailLogger.logErrorTagged("AbsSyncCalendarTask", StringConcat.concat("calendar current sync key is same as last, crrentSyncKey = ", AbstractSyncCalendarTask.this.syncKey, ", oldSyncKey = ", AbstractSyncCalendarTask.this.lastSyncKey + ", hasMore: true"));
										AbstractSyncCalendarTask.this.syncSharedCalendars();
									} else {
										AbstractSyncCalendarTask.this.lastSyncKey = AbstractSyncCalendarTask.this.syncKey;
										// requestSync reads this.syncKey, now the new key, and
										// uses the same callback.
										AbstractSyncCalendarTask.this.requestSync(calendarService);
									}
								} else {
									AbstractSyncCalendarTask.this.syncSharedCalendars();
								}

							}
						}

						@Override
						public void onPreExecute(String s, Map map) throws IOException {
							RpcCallbackHelper.onPreExecute(this, s, map);
						}
					};
				}

				// Returns true once the request is issued; results arrive through the callback.
				this.requestSync(calendarService);
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * The account is looked up here, and execute relies on it being non-null.
	 */
	protected AbstractSyncCalendarTask(String accountName, boolean fullSync) {
		this.syncKey = "0";
		this.lastSyncKey = "0";
		this.accountName = accountName;
		this.fullSync = fullSync;
		UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(accountName);
		this.account = accountModel;
	}
}

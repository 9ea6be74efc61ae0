/*
 * Concrete calendar sync that fills the hooks of AbstractSyncCalendarTask from local datasources.
 * When no main calendar exists, it creates a local one from the mailbox with role 65. It finds the
 * calendar mailbox by that same role and sends syncCalendar requests with the current key and the
 * shared callback. Results go to the calendar datasource, and after the main sync it runs one
 * SyncSharedCalendarCommand per mailbox of the account.
 */
package app.sync;

import android.util.Pair;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncCalendarResult;
import com.alibaba.alimei.restfulapi.service.RpcCalendarService;
import com.alibaba.alimei.sdk.api.impl.CalendarApiImpl;
import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.task.cmmd.SyncSharedCalendarCommand;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;
import app.account4.MailFacade;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.util6.CalendarUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SyncCalendarTask extends AbstractSyncCalendarTask {
	private static transient IpChange $ipChange;

	@Override
	protected String getTaskName() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "647329864")) {
			return (String) change.ipc$dispatch("647329864", new Object[] { this });
		} else {
			return "SyncCalendarTask";
		}
	}

	@Override
	protected Pair<String, Integer> parseSyncResult(SyncCalendarResult result) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1660483171")) {
			return (Pair) change.ipc$dispatch("1660483171", new Object[] { this, result });
		} else {
			CMailLogger.logError(StringConcat.concat("sync calendar success, mAccountName: ", this.accountName));
			// The lookup is keyed by account.accountName rather than the task's accountName; the
			// returned pair becomes the event's param3 and data.
			return DatasourceManager.getCalendarDatasource().handleSyncCalendarResult(this.account.accountName, result);
		}
	}

	@Override
	protected void syncSharedCalendars() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "656647353")) {
			change.ipc$dispatch("656647353", new Object[] { this });
		} else {
			// Every mailbox this account query returns is treated as a shared calendar.
			List<Mailbox> folders = DatasourceManager.getFolderDatasource().queryMailboxesByAccount(this.accountName);
			// A null list only logs, and an empty list runs no commands.
			if (folders == null) {
				CMailLogger.logErrorTagged("SyncCalendarTask", "has no shared calendar");
			} else {
				Iterator<Mailbox> iterator = folders.iterator();

				while (iterator.hasNext()) {
					Mailbox folder = iterator.next();
					// Commands run one after another in this loop, each with the account, the
					// folder's owner email and its server id.
					CMailLogger.logInfoTagged("SyncCalendarTask", "shared calendar, displayName: " + folder.mDisplayName + ", serverId: " + folder.mServerId);
					(new SyncSharedCalendarCommand(this.accountName, folder.mOwnerEmail, folder.mServerId, false)).executeCommand();
				}

			}
		}
	}

	@Override
	protected Mailbox findMailbox() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1346359753")) {
			return (Mailbox) change.ipc$dispatch("-1346359753", new Object[] { this });
		} else {
			// Uses account, which execute has already checked to be non-null.
			return DatasourceManager.getFolderDatasource().queryMailboxByRole(this.account.getId(), this.getMailboxType());
		}
	}

	@Override
	protected void requestSync(RpcCalendarService service) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1286639152")) {
			 change.ipc$dispatch("-1286639152", new Object[] { this, service });
		} else {
			CMailLogger.logError(StringConcat.concat("sync calendar, syncKey = ", this.syncKey));
			// Every page reuses the same callback, and that callback may call this method again
			// with the next key.
			service.syncCalendar(this.syncKey, this.callback);
		}
	}

	@Override
	protected void ensureDefaultCalendar() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1117407655")) {
			change.ipc$dispatch("1117407655", new Object[] { this });
		} else {
			// Does nothing once the datasource reports a main calendar for the account.
			if (DatasourceManager.getCalendarDatasource()
					.queryMainAccount(this.accountName) == null) {
				UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(this.accountName);
				if (account != null) {
					Mailbox mailbox = DatasourceManager.getFolderDatasource()
							.queryMailboxByRole(account.getId(), 65);
					if (mailbox != null) {
						Calendars localCalendar = CalendarUtils.createCalendar(this.accountName,
								mailbox.mDisplayName, mailbox.mServerId);
						// Subscribers get a calendar_folder_data_update event carrying a
						// one-element list with the new calendar's model.
						EventMessage message = new EventMessage("calendar_folder_data_update", this.accountName, 1);
						message.data = Collections.singletonList(CalendarApiImpl.buildCalendarModel(localCalendar));
						MailFacade.getStorage().dispatch(message);
					}
				}
			}

		}
	}

	/**
	 * Being protected, this can be overridden to sync a mailbox of another role, while
	 * ensureDefaultCalendar keeps the literal 65.
	 */
	protected int getMailboxType() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-335669533")) {
			return (Integer) change.ipc$dispatch("-335669533", new Object[] { this });
		} else {
			return 65;
		}
	}

	public SyncCalendarTask(String accountName, boolean fullSync) {
		super(accountName, fullSync);
	}
}

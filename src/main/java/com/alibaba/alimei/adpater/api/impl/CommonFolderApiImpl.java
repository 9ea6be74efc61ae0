/*
 * Folder operations for one account, built on BaseFolderApiImpl. Almost every override forwards
 * straight to the superclass, while refreshByFullWay, refreshByIncrementWay and startSyncFolder
 * instead build a SyncImapFolderTaskCommand for getAccountName(), log the start and execute it.
 * Each method first reads the static $ipChange hook and asks AndroidInstantRuntime.support about a
 * fixed key for that method. When the key is supported, the method hands the hook an Object array
 * of this followed by the arguments, with primitives boxed, and skips its own body.
 * subscribeSettings has nothing beyond that check.
 */
package com.alibaba.alimei.adpater.api.impl;

import com.alibaba.alimei.adpater.task.cmmd.SyncImapFolderTaskCommand;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.api.impl.BaseFolderApiImpl;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;

import java.util.HashMap;
import java.util.List;

import app.log3.CMailLogger;

public class CommonFolderApiImpl extends BaseFolderApiImpl
{
	/**
	 * Static, so one hook serves every instance; each method copies it into a local once, so the
	 * support check and the dispatch use the same reference.
	 */
	private static transient IpChange $ipChange;
	
	@Override
	public List<FolderModel> queryAllPushFolders() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-573977457")) {
			// The dispatch result is cast unchecked to List<FolderModel>, so a wrong element type
			// would only fail later, where an element is read.
			return (List<FolderModel>) change.ipc$dispatch("-573977457", new Object[] { this });
		}
		return super.queryAllPushFolders();
	}

	@Override
	public void queryAllPushFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		// Uses if/else rather than an early return; since nothing follows the branches, the effect
		// matches the other methods.
		if (AndroidInstantRuntime.support(change, "-762024187")) {
			change.ipc$dispatch("-762024187", new Object[] { this, callback });
		} else {
			super.queryAllPushFolders(callback);
		}
	}

	@Override
	public FolderModel queryFolderByServerId(String serverId) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "337689463")) {
			// A null dispatch result passes the cast and is returned as null to the caller.
			return (FolderModel) change.ipc$dispatch("337689463", new Object[] { this, serverId });
		} else {
			return super.queryFolderByServerId(serverId);
		}
	}

	@Override
	public void queryFolderByServerId(String serverId, Callback2<FolderModel> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1307499370")) {
			change.ipc$dispatch("-1307499370", new Object[] { this, serverId, callback });
		} else {
			super.queryFolderByServerId(serverId, callback);
		}
	}

	@Override
	public List<FolderModel> queryMailPushFolders() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-406272333")) {
			return (List<FolderModel>) change.ipc$dispatch("-406272333", new Object[] { this });
		}
		return super.queryMailPushFolders();
	}

	@Override
	public void queryMailPushFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "2020490849")) {
			change.ipc$dispatch("2020490849", new Object[] { this, callback });
		} else {
			super.queryMailPushFolders(callback);
		}
	}

	@Override
	public void refreshByFullWay(Callback2<List<FolderModel>> callback, boolean force) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "257673045")) {
			// Primitive arguments must be boxed to fit the Object array; here force becomes a
			// Boolean.
			change.ipc$dispatch("257673045", new Object[] { this, callback, Boolean.valueOf(force) });
			// Without this return, the IMAP sync below would start in addition to the dispatched
			// call.
			return;
		}
		// The sync command is built with force fixed to false, whatever force was passed, and it
		// is given only the account name.
		AbstractTaskCommand command = new SyncImapFolderTaskCommand(getAccountName(), false);
		CMailLogger.logInfo("startImapSyncFolder--->>account: " + getAccountName());
		// The log text is identical in all three sync entry points, so a log line alone does not
		// show which one started the sync.
		command.executeCommand();
	}

	@Override
	public void refreshByIncrementWay(Callback2<FolderGroupModel> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "2119742181")) {
			change.ipc$dispatch("2119742181", new Object[] { this, callback });
			return;
		}
		// An incremental refresh starts the same IMAP folder sync as a full refresh, with force
		// false; the FolderGroupModel callback is not handed to the command.
		AbstractTaskCommand command = new SyncImapFolderTaskCommand(getAccountName(), false);
		CMailLogger.logInfo("startImapSyncFolder--->>account: " + getAccountName());
		command.executeCommand();
	}

	@Override
	public void startSyncFolder(boolean force) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1676704459")) {
			change.ipc$dispatch("-1676704459", new Object[] { this, Boolean.valueOf(force) });
			return;
		}
		// This is the only sync entry point that passes its force argument on to the command.
		AbstractTaskCommand command = new SyncImapFolderTaskCommand(getAccountName(), force);
		CMailLogger.logInfo("startImapSyncFolder--->>account: " + getAccountName());
		command.executeCommand();
	}

	/**
	 * The account name goes to the superclass, and getAccountName() later returns it to name the
	 * account in each sync command.
	 */
	public CommonFolderApiImpl(String accountName) {
		super(accountName);
	}

	@Override
	public void changeFolderHashNewMail(String serverId, boolean hasNewMail, Callback2<Callback2.Singleton> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "423366264")) {
			// The boolean is boxed with Boolean.valueOf, because the hook takes its arguments only
			// as Object elements.
			change.ipc$dispatch("423366264", new Object[] { this, serverId, Boolean.valueOf(hasNewMail), callback });
			return;
		}
		super.changeFolderHashNewMail(serverId, hasNewMail, callback);
	}

	@Override
	public boolean hasInvalidInboxFolder() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "517669591")) {
			// The dispatch must return a Boolean here; a null result would throw
			// NullPointerException when booleanValue() unboxes it.
			return ((Boolean) change.ipc$dispatch("517669591", new Object[] { this })).booleanValue();
		}
		return super.hasInvalidInboxFolder();
	}

	@Override
	public void queryAllFolderMsgCountStatus(Callback2<HashMap<String, String>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "428083046")) {
			change.ipc$dispatch("428083046", new Object[] { this, callback });
			return;
		}
		super.queryAllFolderMsgCountStatus(callback);
	}

	@Override
	public void queryAllMailPushableFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1623304778")) {
			change.ipc$dispatch("-1623304778", new Object[] { this, callback });
			return;
		}
		super.queryAllMailPushableFolders(callback);
	}

	@Override
	public void queryAllUnReadCount(Callback2<Long> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1743742960")) {
			change.ipc$dispatch("1743742960", new Object[] { this, callback });
			return;
		}
		super.queryAllUnReadCount(callback);
	}

	@Override
	public void queryCollectionFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1637784142")) {
			change.ipc$dispatch("1637784142", new Object[] { this, callback });
			return;
		}
		super.queryCollectionFolders(callback);
	}

	@Override
	public void queryCustomMailFolders(boolean includeAll, Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-79606698")) {
			change.ipc$dispatch("-79606698", new Object[] { this, Boolean.valueOf(includeAll), callback });
			return;
		}
		super.queryCustomMailFolders(includeAll, callback);
	}

	@Override
	public void queryDefaultMailPushableFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1841671210")) {
			change.ipc$dispatch("-1841671210", new Object[] { this, callback });
			return;
		}
		super.queryDefaultMailPushableFolders(callback);
	}

	@Override
	public List<FolderModel> queryDefaultMailPushableFoldersSync() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "703315545")) {
			return (List<FolderModel>) change.ipc$dispatch("703315545", new Object[] { this });
		}
		return super.queryDefaultMailPushableFoldersSync();
	}

	@Override
	public void queryFolderById(long folderId, Callback2<FolderModel> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-816425521")) {
			// The long id is boxed with Long.valueOf so it fits the Object array.
			change.ipc$dispatch("-816425521", new Object[] { this, Long.valueOf(folderId), callback });
			return;
		}
		super.queryFolderById(folderId, callback);
	}

	@Override
	public void queryFolderByMailServerId(String mailServerId, Callback2<FolderModel> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-412819745")) {
			change.ipc$dispatch("-412819745", new Object[] { this, mailServerId, callback });
			return;
		}
		super.queryFolderByMailServerId(mailServerId, callback);
	}

	@Override
	public void queryInboxFolder(Callback2<FolderModel> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1557810079")) {
			change.ipc$dispatch("-1557810079", new Object[] { this, callback });
			return;
		}
		super.queryInboxFolder(callback);
	}

	@Override
	public void queryMovableFolders(Callback2<List<FolderModel>> callback, String... serverIds) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "718644359")) {
			// The varargs array serverIds is placed in the array as a single element, so the hook
			// receives the array itself, not its separate ids.
			change.ipc$dispatch("718644359", new Object[] { this, callback, serverIds });
			return;
		}
		super.queryMovableFolders(callback, serverIds);
	}

	@Override
	public void querySessionFolder(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1245514129")) {
			change.ipc$dispatch("1245514129", new Object[] { this, callback });
			return;
		}
		super.querySessionFolder(callback);
	}

	@Override
	public void querySystemMailFolders(Callback2<List<FolderModel>> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-458521546")) {
			change.ipc$dispatch("-458521546", new Object[] { this, callback });
			return;
		}
		super.querySystemMailFolders(callback);
	}

	@Override
	public void queryVisibleFolderChildren(String parentServerId, Callback2<List<FolderModel>> callback, String... serverIds) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-2136287073")) {
			// parentServerId comes before callback here, matching the parameter order, and
			// serverIds again travels as one array element.
			change.ipc$dispatch("-2136287073", new Object[] { this, parentServerId, callback, serverIds });
			return;
		}
		super.queryVisibleFolderChildren(parentServerId, callback, serverIds);
	}

	@Override
	public void queryVisibleFolders(boolean includeAll, Callback2<List<FolderModel>> callback, String... serverIds) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "93684013")) {
			// includeAll is boxed first, then callback, then the whole serverIds array, in
			// parameter order.
			change.ipc$dispatch("93684013", new Object[] { this, Boolean.valueOf(includeAll), callback, serverIds });
			return;
		}
		super.queryVisibleFolders(includeAll, callback, serverIds);
	}

	@Override
	public void queryVisibleFoldersIncludeVirtual(boolean includeAll, Callback2<List<FolderModel>> callback, String... serverIds) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "744697514")) {
			// Same layout as queryVisibleFolders, but under its own key, so the two methods can be
			// routed separately.
			change.ipc$dispatch("744697514", new Object[] { this, Boolean.valueOf(includeAll), callback, serverIds });
			return;
		}
		super.queryVisibleFoldersIncludeVirtual(includeAll, callback, serverIds);
	}

	// Subscription settings are not supported for common accounts; only the hotfix hook runs.
	@Override
	public void subscribeSettings(int settingType, int settingValue, boolean enabled, boolean notify, Callback2<Boolean> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1405885238")) {
			// With no superclass call after this branch, an unsupported key makes the method
			// return at once without using any argument.
			change.ipc$dispatch("-1405885238", new Object[] { this, Integer.valueOf(settingType), Integer.valueOf(settingValue), Boolean.valueOf(enabled), Boolean.valueOf(notify), callback });
		}
	}

	@Override
	public void updateMailPushFolders(List<FolderModel> folders, Callback2<Boolean> callback) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1723752669")) {
			// The folders list reference is passed into the array as it is.
			change.ipc$dispatch("1723752669", new Object[] { this, folders, callback });
			return;
		}
		// Without a routed call, the update of push folders is left entirely to BaseFolderApiImpl.
		super.updateMailPushFolders(folders, callback);
	}
}

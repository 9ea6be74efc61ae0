/*
 * A client-side proxy for the message item model service. Each interface method captures its
 * arguments as final locals in a ProxyTask and passes that task, with a label string, to the
 * inherited setTask. The proxy is built from an Intent whose action defaults to a fixed string and
 * can be re-based with initPackage. When the connection comes up, onConnected turns the binder
 * into an IMessageItemModelService stored in mService. Every task calls through that field, so no
 * task may run before onConnected has set it.
 */
package com.alibaba.alimei.model.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.alimei.model.ShortMessage;
import com.android.emailcommon.service.ServiceProxy;

import java.util.List;

public class MessageItemModelServiceProxy extends ServiceProxy implements
		IMessageItemModelService {

	/**
	 * Only the constructor that takes an action string sets this to true. The Intent constructor
	 * leaves it at the default false.
	 */
	private boolean isRemote;
	private IMessageItemModelService mService;
	/**
	 * This field is public and not final. initPackage overwrites it, and proxies built afterwards
	 * read the new value.
	 */
	public static String MESSAGEITEMMODEL_SERVICE_INTENT = "com.alibaba.cloudmail.messageitemmodelservice";

	/**
	 * Appends ".messageitemmodelservice" to the given prefix, so "com.example" becomes
	 * "com.example.messageitemmodelservice". It must run before getMessageItemModelService for the
	 * new action to be used.
	 */
	public static void initPackage(String packages) {
		MESSAGEITEMMODEL_SERVICE_INTENT = packages
				+ ".messageitemmodelservice";
	}

	/**
	 * Builds a new proxy on every call instead of reusing one, using whatever action string is
	 * current at that moment.
	 */
	public static IMessageItemModelService getMessageItemModelService(
			Context mContext) {
		IMessageItemModelService service = new MessageItemModelServiceProxy(
				mContext, MESSAGEITEMMODEL_SERVICE_INTENT);
		return service;
	}

	public MessageItemModelServiceProxy(Context _context, String _intent) {
		super(_context, new Intent(_intent));
		isRemote = true;
	}

	public MessageItemModelServiceProxy(Context context, Intent intent) {
		super(context, intent);
	}

    
    public boolean isRemote() {
        return isRemote;
    }

	/**
	 * This is the only place mService is assigned. Tasks that run before it dereference a null
	 * field.
	 */
	@Override
	public void onConnected(IBinder paramIBinder) {
		mService = IMessageItemModelService.Stub.asInterface(paramIBinder);
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void addNormalMessage(final List<ShortMessage> smessages,
			final boolean isSync) throws RemoteException {
		// The second argument to setTask is only a label for the task and need not match the
		// method name; here it is "addConversationMessage".
		setTask(new ProxyTask() {

			@Override
			public void run() throws RemoteException {
				mService.addNormalMessage(smessages, isSync);
			}
		}, "addConversationMessage");
	}

	@Override
	public void reomveNormalMessage(final String serverId,
			final int messageType, final String messageTag)
			throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.reomveNormalMessage(serverId, messageType, messageTag);
			}
		}, "deleteConversationMessage");
	}

	@Override
	public void saveNormalMessageAttachmentContentUri(
			final String messageServerId, final String attachmentId,
			final String contentUri, final int messageType,
			final String messageTag) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.saveNormalMessageAttachmentContentUri(messageServerId,
						attachmentId, contentUri, messageType, messageTag);
			}
		}, "saveConversationMessageAttachmentContentUri");
	}

	@Override
	public void modifyNormalMessageStatus(final String serverId,
			final int status, final int messageType, final String messageTag)
			throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.modifyNormalMessageStatus(serverId, status,
						messageType, messageTag);
			}
		}, "modifyConversationMessageStatus");
	}

	@Override
	public void addNormalSendMessage(final String oldServerId,
			final String converstionId, final String newServerId,
			final int status, final int messageType, final String messageTag)
			throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.addNormalSendMessage(oldServerId, converstionId,
						newServerId, status, messageType, messageTag);
			}
		}, "addConversationSendMessage");
	}

	@Override
	public void modifyNormalMessageFlags(final String serverId, final int read,
			final int favorite, final int flag) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.modifyNormalMessageFlags(serverId, read, favorite,
						flag);
			}
		}, "modifyConversationMessageReadFlag");
	}

	@Override
	public void moveShortMessageToMailboxId(final String serverId,
			final long mailboxId) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.moveShortMessageToMailboxId(serverId, mailboxId);
			}
		}, "moveShortMessageToMailboxId");
	}

	@Override
	public void removeMessageItemsByMailbxId(final long mailboxId) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.removeMessageItemsByMailbxId(mailboxId);
			}
		}, "removeMessageItemsByMailbxId");
	}

	@Override
	public void modifyNormalMessageServerId(final String oldServerId,
			final String newServerId) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.modifyNormalMessageServerId(oldServerId, newServerId);
			}
		}, "modifyNormalMessageServerId");
	}

	/**
	 * As in the other methods, the account id is only captured here. The service call happens
	 * later, when the task's run method executes.
	 */
	@Override
	public void clearData(final long accountId) throws RemoteException {
		setTask(new ProxyTask() {
			@Override
			public void run() throws RemoteException {
				mService.clearData(accountId);
			}
		}, "clearData");
	}
}

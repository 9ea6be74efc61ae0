/*
 * Hosts the binder implementation of IMessageItemModelService inside an Android bound service.
 * onBind hands every client the same Stub. Each Stub method forwards its arguments unchanged to a
 * static MessageItemModelServiceUtil call with the application context, except clearData, which
 * goes to the ModelManager singleton. Remote callers arrive on binder threads, so their util calls
 * run off the main thread. In-process callers get the Stub directly from asInterface and run on
 * their own thread.
 */
package com.alibaba.alimei.model.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;

import java.util.List;

public class MessageItemModelService extends Service {
	
	public static final String TAG = "MessageItemModelService";
	
	public static boolean isDebug = true;
	
	/**
	 * One Stub per Service instance, created along with the service; every method passes
	 * getApplicationContext() rather than the Service itself.
	 */
	private final IMessageItemModelService.Stub mBinder = new IMessageItemModelService.Stub() {

		@Override
		public void saveNormalMessageAttachmentContentUri(String messageId, String uid,
				String attachmentId, int attachmentType, String contentUri)
				throws RemoteException {
			// The arguments are passed in the order the Stub read them from the parcel, with
			// attachmentType in the position the Proxy wrote it.
			MessageItemModelServiceUtil.saveConversationMessageAttachmentContentUri(
					getApplicationContext(), 
					messageId, uid, attachmentId, attachmentType, contentUri);
		}

		@Override
		public void reomveNormalMessage(String messageId, int type,
				String newStatus) throws RemoteException {
			// The int parameter here is what the Proxy sent as status and the Stub read as status,
			// passed on as type.
			MessageItemModelServiceUtil.reomveConversationMessage(
					getApplicationContext(), 
					messageId, 
					type,
					newStatus);
		}

		@Override
		public void addNormalMessage(List<ShortMessage> msgList, boolean sendNotification)
				throws RemoteException {
			// A null list from the parcel is passed through as null.
			MessageItemModelServiceUtil.addConversationMessage(
					getApplicationContext(),
					msgList,
					sendNotification);
		}

		@Override
		public void modifyNormalMessageStatus(String messageId, int type,
				int operationType, String newStatus) throws RemoteException {
			MessageItemModelServiceUtil.modifyConversationMessageStatus(
					getApplicationContext(), 
					messageId, 
					type, 
					operationType
					, newStatus);
		}

		@Override
		public void addNormalSendMessage(String messageId, String uid,
				String subject, int type, int operationType,
				String newStatus) throws RemoteException {
			MessageItemModelServiceUtil.addConversationSendMessage(
					getApplicationContext(),
					messageId,
					uid,
					subject,
					type,
					operationType,
					newStatus);
		}

		@Override
		public void modifyNormalMessageFlags(String messageId,
				int oldStatus, int newStatus, int replyState) throws RemoteException {
			// Receives the three ints in wire order and hands them to
			// modifyConversationMessageReadFlag in that same order.
			MessageItemModelServiceUtil.modifyConversationMessageReadFlag(
					getApplicationContext(),
					messageId,
					oldStatus, 
					newStatus, 
					replyState);
		}

		@Override
		public void moveShortMessageToMailboxId(String messageId, long mailboxId)
				throws RemoteException {
			// The first argument is the string the Proxy wrote as uid, passed on under the name
			// messageId.
			MessageItemModelServiceUtil.moveShortMessageToMailboxId(
					getApplicationContext(),
					messageId,
					mailboxId);
		}

		@Override
		public void removeMessageItemsByMailbxId(long mailboxId)
				throws RemoteException {
			MessageItemModelServiceUtil.removeMessageItemsByMailbxId(
					getApplicationContext(),
					mailboxId);
		}

		@Override
		public void modifyNormalMessageServerId(String messageId,
				String newServerId) throws RemoteException {
			// newServerId is the value the Proxy wrote as uid.
			MessageItemModelServiceUtil.modifyMessageItemServerId(
					getApplicationContext(),
					messageId,
					newServerId);
		}

		@Override
		public void clearData(long accountId) throws RemoteException {
			// Clears through the singleton that ModelManager.getInstance returns for the
			// application context.
			ModelManager.getInstance(getApplicationContext()).clearData();
		}
	};

	/**
	 * Returns the same binder for every intent, so all bound clients share one Stub.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}

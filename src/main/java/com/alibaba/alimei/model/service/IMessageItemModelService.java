package com.alibaba.alimei.model.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alibaba.alimei.model.ShortMessage;

import java.util.List;

/**
 * Defines a binder interface for changing stored short-message items, with a Stub and Proxy pair
 * that carries each call between processes. A caller gets an instance from Stub.asInterface. The
 * Proxy writes the interface token and arguments into a Parcel and sends them under a transaction
 * code. The receiving Stub's onTransact reads the arguments back in the same order and calls its
 * own implementation. Both sides share DESCRIPTOR and the TRANSACTION_ constants, so the argument
 * order in each Proxy method must stay identical to its matching case. Every call waits for the
 * reply and rethrows any remote exception on the caller's side.
 */
public interface IMessageItemModelService extends IInterface {
	/**
	 * Server side: a service subclasses Stub and implements the ten methods, and Binder delivers
	 * incoming transactions to onTransact.
	 */
	public abstract static class Stub extends Binder implements IMessageItemModelService {
		/**
		 * Written as the interface token by each Proxy call and checked by enforceInterface; it
		 * also registers the local interface so that asInterface can find it in the same process.
		 */
		private static final String DESCRIPTOR = "com.alibaba.alimei.model.service.IMessageItemModelService";
		/**
		 * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Each code must be unique
		 * and the same on both ends; a mismatch sends the call to the wrong method or to Binder's
		 * default handling.
		 */
		static final int TRANSACTION_addNormalMessage = 1;
		static final int TRANSACTION_addNormalSendMessage = 2;
		static final int TRANSACTION_modifyNormalMessageStatus = 3;
		static final int TRANSACTION_modifyNormalMessageFlags = 4;
		static final int TRANSACTION_reomveNormalMessage = 5;
		static final int TRANSACTION_saveNormalMessageAttachmentContentUri = 6;
		static final int TRANSACTION_moveShortMessageToMailboxId = 7;
		static final int TRANSACTION_removeMessageItemsByMailbxId = 8;
		static final int TRANSACTION_modifyNormalMessageServerId = 9;
		static final int TRANSACTION_clearData = 10;
		
		/**
		 * attachInterface records this object under DESCRIPTOR, and that record is what
		 * queryLocalInterface returns to callers in the same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder gives null. In the same process, queryLocalInterface returns the Stub
		 * itself, so calls run directly with no parcelling. For a remote binder it returns null,
		 * and calls go through a new Proxy.
		 */
		public static IMessageItemModelService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMessageItemModelService) {
				return (IMessageItemModelService) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case first checks the token with enforceInterface, which throws
			// SecurityException if the caller wrote a different descriptor, then reads arguments
			// in the order the Proxy wrote them.
			switch (code) {
			case TRANSACTION_addNormalMessage: {
				data.enforceInterface(DESCRIPTOR);
				// A list written as null by writeTypedList comes back as null here, so
				// addNormalMessage can receive a null list.
				List<ShortMessage> mailList = data.createTypedArrayList(ShortMessage.CREATOR);
				// Booleans travel as ints, and any nonzero value reads as true, matching the
				// Proxy's 1 or 0.
				boolean sendNotification = 0 != data.readInt();
				this.addNormalMessage(mailList, sendNotification);
				// Marks success, so the Proxy's readException returns normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addNormalSendMessage: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				String uid = data.readString();
				String subject = data.readString();
				int type = data.readInt();
				int operationType = data.readInt();
				String status = data.readString();
				this.addNormalSendMessage(messageId, uid, subject, type, operationType, status);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_modifyNormalMessageStatus: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				int type = data.readInt();
				int operationType = data.readInt();
				String status = data.readString();
				this.modifyNormalMessageStatus(messageId, type, operationType, status);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_modifyNormalMessageFlags: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				// Arguments are matched by position, not by name: the Proxy's flags, originalFlags
				// and newFlags arrive here as messageFlags, originalFlags and newFlags, and the
				// interface declares them as oldStatus, newStatus and replyState.
				int messageFlags = data.readInt();
				int originalFlags = data.readInt();
				int newFlags = data.readInt();
				this.modifyNormalMessageFlags(messageId, messageFlags, originalFlags, newFlags);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reomveNormalMessage: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				int status = data.readInt();
				String newStatus = data.readString();
				this.reomveNormalMessage(messageId, status, newStatus);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_saveNormalMessageAttachmentContentUri: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				String uid = data.readString();
				String attachmentId = data.readString();
				int type = data.readInt();
				String contentUri = data.readString();
				this.saveNormalMessageAttachmentContentUri(messageId, uid, attachmentId, type, contentUri);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_moveShortMessageToMailboxId: {
				data.enforceInterface(DESCRIPTOR);
				String uid = data.readString();
				// Read with readLong because the Proxy writes mailboxId with writeLong; the widths
				// on both ends must match.
				long mailboxId = data.readLong();
				this.moveShortMessageToMailboxId(uid, mailboxId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeMessageItemsByMailbxId: {
				data.enforceInterface(DESCRIPTOR);
				long mailboxId = data.readLong();
				this.removeMessageItemsByMailbxId(mailboxId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_modifyNormalMessageServerId: {
				data.enforceInterface(DESCRIPTOR);
				String messageId = data.readString();
				String uid = data.readString();
				this.modifyNormalMessageServerId(messageId, uid);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearData: {
				data.enforceInterface(DESCRIPTOR);
				long accountId = data.readLong();
				this.clearData(accountId);
				reply.writeNoException();
				return true;
			}
			// Answers the framework's descriptor query, which carries no interface token, so this
			// case skips enforceInterface.
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			// Codes not listed above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side: wraps a remote IBinder and turns each interface call into one blocking
		 * transaction.
		 */
		private static class Proxy implements IMessageItemModelService {
			
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Not part of the interface; returns the same DESCRIPTOR that the Stub checks.
			 */
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void addNormalMessage(List<ShortMessage> mailList, boolean sendNotification) throws RemoteException {
				// Parcels come from a pool and are handed back in the finally block, even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Each ShortMessage is written by its own writeToParcel, and the Stub rebuilds
					// the list through ShortMessage.CREATOR.
					data.writeTypedList(mailList);
					data.writeInt(sendNotification ? 1 : 0);
					// Flags 0 makes this a two-way call: transact blocks until the remote
					// onTransact has finished and filled reply.
					mRemote.transact(Stub.TRANSACTION_addNormalMessage, data, reply, 0);
					// Rethrows an exception the remote side recorded in reply; otherwise returns
					// normally.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addNormalSendMessage(String messageId, String uid, String subject, int type, int operationType, String status)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes the six arguments in exactly the order the
					// TRANSACTION_addNormalSendMessage case reads them.
					data.writeString(messageId);
					data.writeString(uid);
					data.writeString(subject);
					data.writeInt(type);
					data.writeInt(operationType);
					data.writeString(status);
					mRemote.transact(Stub.TRANSACTION_addNormalSendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void modifyNormalMessageStatus(String messageId, int type, int operationType, String status) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(messageId);
					data.writeInt(type);
					data.writeInt(operationType);
					data.writeString(status);
					mRemote.transact(Stub.TRANSACTION_modifyNormalMessageStatus, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void modifyNormalMessageFlags(String messageId, int flags, int originalFlags, int newFlags) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(messageId);
					// The three ints must stay in this order, because the Stub reads them by
					// position.
					data.writeInt(flags);
					data.writeInt(originalFlags);
					data.writeInt(newFlags);
					mRemote.transact(Stub.TRANSACTION_modifyNormalMessageFlags, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void reomveNormalMessage(String messageId, int status, String newStatus) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(messageId);
					data.writeInt(status);
					data.writeString(newStatus);
					mRemote.transact(Stub.TRANSACTION_reomveNormalMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void saveNormalMessageAttachmentContentUri(String messageId, String uid, String attachmentId, int attachmentType,
					String contentUri) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(messageId);
					data.writeString(uid);
					data.writeString(attachmentId);
					// attachmentType goes into the slot the Stub reads as type; position decides,
					// not name.
					data.writeInt(attachmentType);
					data.writeString(contentUri);
					mRemote.transact(Stub.TRANSACTION_saveNormalMessageAttachmentContentUri, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void moveShortMessageToMailboxId(String uid, long mailboxId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uid);
					data.writeLong(mailboxId);
					mRemote.transact(Stub.TRANSACTION_moveShortMessageToMailboxId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeMessageItemsByMailbxId(long mailboxId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A single long argument, read back with readLong in the matching case.
					data.writeLong(mailboxId);
					mRemote.transact(Stub.TRANSACTION_removeMessageItemsByMailbxId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void modifyNormalMessageServerId(String messageId, String uid) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(messageId);
					data.writeString(uid);
					mRemote.transact(Stub.TRANSACTION_modifyNormalMessageServerId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearData(long accountId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_clearData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}

	/**
	 * Implementations receive ShortMessage objects already rebuilt from the parcel, and
	 * sendNotification exactly as the caller passed it.
	 */
	public void addNormalMessage(List<ShortMessage> msgList, boolean sendNotification) throws RemoteException;

	public void addNormalSendMessage(String messageId, String uid, String subject, int type, int operationType, String newStatus)
			throws RemoteException;

	public void modifyNormalMessageStatus(String messageId, int type, int operationType, String newStatus) throws RemoteException;

	/**
	 * These parameter names differ from the Proxy and Stub locals; only the position of the three
	 * ints carries meaning across the call.
	 */
	public void modifyNormalMessageFlags(String messageId, int oldStatus, int newStatus, int replyState) throws RemoteException;

	public void reomveNormalMessage(String messageId, int type, String newStatus) throws RemoteException;

	public void saveNormalMessageAttachmentContentUri(String messageId, String uid, String attachmentId, int attachmentType, String newStatus)
			throws RemoteException;

	public void moveShortMessageToMailboxId(String srvId, long mailboxId) throws RemoteException;

	public void removeMessageItemsByMailbxId(long accountMailboxId) throws RemoteException;

	public void modifyNormalMessageServerId(String messageId, String newServerId) throws RemoteException;
	
	/**
	 * accountId crosses the call as a long.
	 */
	public void clearData(long accountId) throws RemoteException;

}

/*
 * Static helpers that write a debug line and then, for most operations, pass a mail-item change to
 * the model returned by ModelManager.getInstance(context).getMailItemModel(). Each call looks up
 * that model again from the Context it is given. Nothing is kept here except the debug switch.
 * Server ids and mailbox ids go straight through, so how they are matched is decided by the model.
 */
package com.alibaba.alimei.model.service;

import android.content.Context;
import android.util.Log;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;

import java.util.List;

public class MessageItemModelServiceUtil {

	/**
	 * This flag is not final, so it can be changed at runtime. While it is true, every helper's
	 * message reaches logcat at debug level.
	 */
	private static boolean DEBUG_MESSAGE_DATA_MODEL_SERVICE = true;

	/**
	 * Logs under the fixed tag "MessageItemModelService" and does nothing when the debug switch is
	 * false, so callers can log without checking the flag.
	 */
	public static void log(String log) {
		if (DEBUG_MESSAGE_DATA_MODEL_SERVICE) {
			Log.d("MessageItemModelService", log);
		}

	}

	/**
	 * Hands the whole list to the model's addMailItems in a single call, keeping the order the
	 * caller gave.
	 */
	public static void addConversationMessage(Context mContext,
											  List<ShortMessage> smessages, boolean isSync) {

		log("MessageItemModelServiceUtil: addConversationMessage:");
		ModelManager.getInstance(mContext).getMailItemModel()
				.addMailItems(smessages);
	}

	public static void removeMessageItemsByMailbxId(final Context mContext,
			                 final long mailboxId) {
		log("MessageItemModelServiceUtil: removeMessageItemsByMailbxId:");
		ModelManager.getInstance(mContext).getMailItemModel()
		.removeMessageItemsByMailbxId(mailboxId);
	}

	/**
	 * Moves a stored item's key from oldServerId to newServerId. Both ids are also written to the
	 * debug line, so a failed rekey can be traced.
	 */
	public static void modifyMessageItemServerId(final Context mContext,
			                final String oldServerId, final String newServerId) {
		log("MessageItemModelServiceUtil: modifyMessageItemServerId: oldServerId = " + oldServerId + " newServerId = " + newServerId);
		ModelManager.getInstance(mContext).getMailItemModel()
		.modifyMailItemServerId(oldServerId, newServerId);
	}

	public static void modifyConversationMessage(Context mContext,
			ShortMessage message) {

		log("modifyConversationMessage: messsage = " + message);

	}

	/**
	 * Removal is keyed by serverId alone.
	 */
	public static void reomveConversationMessage(Context mContext,
			String serverId, int messageType, String messageTag) {

		log("reomveConversationMessage: serverId = " + serverId);
		ModelManager.getInstance(mContext).getMailItemModel()
				.removeMailItemBySeverId(serverId);
	}

	public static void saveConversationMessageAttachmentContentUri(
			Context mContext, String messageServerId, String attachmentId,
			String contentUri, int messageType, String messageTag) {
		log("saveConversationMessageAttachmentContentUri: messageServerId  = " + messageServerId
				+ " attachmentId = " + attachmentId + " contentUri =" + contentUri + "messageTag = " + messageTag);

	}

	public static void modifyConversationMessageStatus(Context mContext,
			String serverId, int status, int messageType, String messageTag) {

		log("modifyConversationMessageStatus: serverId = " + serverId
				+ " status= " + status + " messagetTag= " + messageTag);

	}

	/**
	 * The order is read, favorite, flag, both here and in modifyMailItemByServerId. Because all
	 * three are ints, swapping two at a call site compiles but changes the wrong field.
	 */
	public static void modifyConversationMessageReadFlag(Context mContext,
			String serverId, int read, int favorite, int flag) {

		log("modifyConversationMessageReadFlag: serverId = " + serverId
				+ " read= " + read + " favorite= " + favorite + " flag=" + flag);
		ModelManager
				.getInstance(mContext)
				.getMailItemModel()
				.modifyMailItemByServerId(serverId, read, favorite, flag);
	}

	/**
	 * The item with this server id is moved into the mailbox with this id through the model's
	 * moveShortMessageToMailbox.
	 */
	public static void moveShortMessageToMailboxId(Context mContext,
			String serverId, long mailboxId) {
		log("moveShortMessageToMailboxId: serverId = " + serverId + " mailboxId ="
				+ mailboxId);
		ModelManager.getInstance(mContext).getMailItemModel()
				.moveShortMessageToMailbox(serverId, mailboxId);
	}

	public static void addConversationSendMessage(Context mContext,
			String oldServerId, String conversationId, String newServerId,
			int status, int messageType, String messageTag) {

		log("addConversationSendMessage: oldServerId = " + oldServerId
				+ " oldmessageTag = " + conversationId + " newServerId = "
				+ newServerId + " status=" + status + " newmessagetTag= "
				+ messageTag);

	}

	/**
	 * Clears through ModelManager itself rather than the mail item model, and writes no log line
	 * first, unlike the other helpers.
	 */
	public static void clearData(Context mContext) {
		ModelManager.getInstance(mContext).clearData();
	}

}

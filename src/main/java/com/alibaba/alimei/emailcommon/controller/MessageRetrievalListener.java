/*
 * Callback contract for message retrieval: per-message start and finish with position out of a
 * total, status text with progress, and batch completion.
 */
package com.alibaba.alimei.emailcommon.controller;

import com.alibaba.alimei.emailcommon.mail.Message;

import java.util.List;

public interface MessageRetrievalListener {

    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);

    void messageProgress(String statusMessage, int progress);

    void messagesFinished(List<Message> mails, int index, int totalSize);
}

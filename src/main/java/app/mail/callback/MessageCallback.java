/*
 * Declares message-level progress callbacks: a start by id, a finish for one message or a list
 * (both with number and total), and per-id progress.
 */
package app.mail.callback;

import com.alibaba.alimei.emailcommon.mail.Message;

import java.util.List;

public interface MessageCallback {
    void messageStarted(String id, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);

    void messagesFinished(List<Message> list, int number, int ofTotal);

    void messageProgress(String messageId, int progress);
}

package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.viewholder.ChatViewHolder;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

/**
 * One row of a chat: an IM message with the row's selection (edit mode) and the list it is shown
 * in. Subclasses name their view holder with Router and bind it in showChatMessage.
 */
public abstract class ChatMessage {
    protected Message mMessage;
    protected ListView mParentListView;
    private boolean mSelected;

    public void setMessage(Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }

    public long getMessageId() {
        return mMessage.messageId();
    }

    public String getConversationId() {
        return mMessage.conversation().conversationId();
    }

    /** 1 single chat, 2 group. */
    public int getConversationType() {
        return mMessage.conversation().type();
    }

    public long getSenderId() {
        return mMessage.senderId();
    }

    public long getTime() {
        return mMessage.createdAt();
    }

    /** Members other than the sender who have not read it yet. */
    public int getUnreadCount() {
        return mMessage.unreadCount();
    }

    public boolean isTextMessage() {
        return mMessage.messageContent().type() == MessageContent.TYPE_TEXT;
    }

    public boolean isImageMessage() {
        return mMessage.messageContent().type() == MessageContent.TYPE_IMAGE;
    }

    public boolean isAudioMessage() {
        return mMessage.messageContent().type() == MessageContent.TYPE_AUDIO;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setParentListView(ListView listView) {
        mParentListView = listView;
    }

    /** Marks the message read by the current user. */
    public void readMessage() {
        mMessage.read();
    }

    public void delete(Callback<Void> callback) {
        mMessage.delete(callback);
    }

    /** Shows the message in its row; a long press on the row's click view goes to onItemLongClick. */
    public void bindView(Context context, ChatViewHolder holder) {
        showChatMessage(context, holder);
        View clickView = holder.getClickView();
        if (clickView != null) {
            clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClick(view);
                }
            });
        }
    }

    public abstract String getMessageContent();

    public abstract void showChatMessage(Context context, ViewHolder viewHolder);

    /** The row's click view was long pressed; true when consumed. */
    protected abstract boolean onItemLongClick(View view);
}

package com.alibaba.openim.demo.imkit.chat.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.openim.demo.imkit.base.ListAdapter;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.imkit.chat.viewholder.ChatViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;

import java.util.List;

/**
 * The rows of one chat, oldest first. Each message is shown with the view holder its class names
 * in Router; in edit mode every row shows its selection mark and a tap on the row selects it.
 */
public class ChatAdapter extends ListAdapter<ChatMessage> {
    private boolean mEditor;

    public ChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDomainCategory() {
        return "chat_list";
    }

    /** Older messages, put before the ones shown. */
    public void addChatMessageFront(List<ChatMessage> messages) {
        mList.addAll(0, messages);
        notifyDataSetChanged();
    }

    /** New messages, put after the ones shown. */
    public void addChatMessage(List<ChatMessage> messages) {
        mList.addAll(messages);
        notifyDataSetChanged();
    }

    /** Replaces the rows of the same messages (by message id) with their new state. */
    public void updateChatMessage(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getMessageId() == message.getMessageId()) {
                    message.setSelected(mList.get(i).isSelected());
                    mList.set(i, message);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void removeChatMessage(long messageId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getMessageId() == messageId) {
                mList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /** Leaving edit mode clears the selection. */
    public void setEditor(boolean editor) {
        mEditor = editor;
        if (!editor) {
            for (ChatMessage message : mList) {
                message.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = mList.get(position);
        Class<? extends ChatViewHolder> holderClass =
                message.getClass().getAnnotation(Router.class).value().asSubclass(ChatViewHolder.class);
        ChatViewHolder holder;
        if (convertView != null && holderClass.isInstance(convertView.getTag())) {
            holder = (ChatViewHolder) convertView.getTag();
        } else {
            try {
                holder = holderClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(holderClass + " can't be built", e);
            }
            convertView = holder.inflate(mContext, parent);
        }
        message.bindView(mContext, holder);
        holder.updateSelectView(mEditor);
        holder.setSelect(message.isSelected());
        final ChatViewHolder rowHolder = holder;
        convertView.setOnClickListener(mEditor ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message.setSelected(!message.isSelected());
                rowHolder.setSelect(message.isSelected());
            }
        } : null);
        convertView.setClickable(mEditor);
        return convertView;
    }
}

package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.openim.demo.R;

/**
 * An incoming row: the sender's avatar and name (group chats); the subclass finds the content view
 * in initChatView.
 */
public abstract class ReceiveViewHolder extends ChatViewHolder {
    public AvatarImageView chatting_avatar;
    public TextView chatting_title;

    @Override
    protected void initView(View view) {
        super.initView(view);
        chatting_avatar = (AvatarImageView) view.findViewById(R.id.chatting_avatar);
        chatting_title = (TextView) view.findViewById(R.id.chatting_title);
        initChatView(view);
    }

    protected abstract void initChatView(View view);
}

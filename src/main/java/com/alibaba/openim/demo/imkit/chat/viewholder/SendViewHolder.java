/*
 * Finds the views every outgoing row shares, then lets the subclass find its own content view, all
 * once when the row is inflated.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.openim.demo.R;

/**
 * An outgoing row: the user's avatar and the delivery status (sending, failed, read receipt); the
 * subclass finds the content view in initChatView.
 */
public abstract class SendViewHolder extends ChatViewHolder {
    public AvatarImageView chatting_avatar;
    public TextView chatting_unreadcount_tv;
    public ImageView chatting_unread_icon_iv;
    public ImageView chatting_notsuccess_iv;
    public View chatting_status_progress;

    @Override
    protected void initView(View view) {
        // ChatViewHolder's views come first; the subclass hook runs last, after these fields are
        // set.
        super.initView(view);
        chatting_avatar = (AvatarImageView) view.findViewById(R.id.chatting_avatar);
        chatting_unreadcount_tv = (TextView) view.findViewById(R.id.chatting_unreadcount_tv);
        chatting_unread_icon_iv = (ImageView) view.findViewById(R.id.chatting_unread_icon_iv);
        chatting_notsuccess_iv = (ImageView) view.findViewById(R.id.chatting_notsuccess_iv);
        chatting_status_progress = view.findViewById(R.id.chatting_status_progress);
        initChatView(view);
    }

    /**
     * Runs at the end of initView, once per inflated row; it must not rely on a message's data,
     * which is bound later.
     */
    protected abstract void initChatView(View view);
}

/*
 * Shows a system message as one line of text taken from its text content, with no avatar, no
 * status and no long-press menu.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.view.View;

import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.viewholder.SysmsgViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.wukong.im.MessageContent;

@Router(SysmsgViewHolder.class)
public class SysmsgMessage extends ChatMessage {

    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        SysmsgViewHolder sysmsgViewHolder = (SysmsgViewHolder) viewHolder;
        sysmsgViewHolder.chatting_sysmsg_tv.setText(getMessageContent());
    }

    @Override
    public String getMessageContent() {
        // The cast assumes system messages carry text content; any other content type throws
        // ClassCastException.
        return ((MessageContent.TextContent)mMessage.messageContent()).text();
    }

    @Override
    protected boolean onItemLongClick(View target) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}

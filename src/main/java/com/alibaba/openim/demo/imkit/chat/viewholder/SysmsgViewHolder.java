/*
 * Holds a system notice row's single text view; it extends ChatViewHolder directly, so it
 * overrides initView itself instead of an initChatView hook.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.openim.demo.R;

/**
 * A system notice row (joined, left, renamed): one line of text.
 */
public class SysmsgViewHolder extends ChatViewHolder {
    public TextView chatting_sysmsg_tv;

    @Override
    protected void initView(View view) {
        super.initView(view);
        chatting_sysmsg_tv = (TextView) view.findViewById(R.id.chatting_sysmsg_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_sysmsg;
    }

    /**
     * A long press on the notice text goes to the message's onItemLongClick.
     */
    @Override
    public View getClickView() {
        return chatting_sysmsg_tv;
    }
}

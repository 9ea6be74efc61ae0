/*
 * Shows an incoming voice message as its length in seconds and plays it on tap through one
 * AudioPlayer held by the class, so starting one such row stops any other row of this class that
 * was playing. While the chat is in edit mode the length text takes no taps, leaving the row to
 * the list's selection handling.
 */
package com.alibaba.openim.demo.imkit.chat.model;

import android.content.Context;
import android.view.View;

import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.chat.ChatHelper;
import com.alibaba.openim.demo.imkit.chat.viewholder.AudioReceiveViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;

/**
 * A voice message row: its length, a tap plays or stops it. ChatHelper.stopAllAudio stops the
 * playing one when the chat is left.
 */
@Router(AudioReceiveViewHolder.class)
public class AudioReceiveMessage extends ReceiveMessage {
    private static final String LAST_MESSAGE_SHOW_CONTENT = "[语音]";
    /**
     * Shared by every AudioReceiveMessage; AudioSendMessage keeps its own player.
     */
    private static final AudioPlayer sPlayer = new AudioPlayer();

    public static void stopAllAudio() {
        sPlayer.stop();
    }

    @Override
    public void showChatMessage(Context context, ViewHolder viewHolder) {
        super.showChatMessage(context, viewHolder);
        AudioReceiveViewHolder holder = (AudioReceiveViewHolder) viewHolder;
        holder.chatting_content_tv.setText(AudioPlayer.durationText(mMessage));
        // The listener is set or cleared on every bind because the holder is reused for other
        // rows.
        boolean editing = ChatHelper.getInstance().getEidtor();
        holder.chatting_content_tv.setClickable(!editing);
        holder.chatting_content_tv.setOnClickListener(editing ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMessage.iHaveRead()) {
                    readMessage();
                }
                sPlayer.toggle(mMessage);
            }
        });
    }

    @Override
    public String getMessageContent() {
        return LAST_MESSAGE_SHOW_CONTENT;
    }

    @Override
    protected boolean onItemLongClick(View view) {
        return false;
    }
}

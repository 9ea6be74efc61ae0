/*
 * Wraps an SDK message with audio content in a chat model chosen by who created it. A message on
 * the user's own side becomes a send or receive bubble depending on the sender id, and a
 * system-created message becomes a system notice.
 */
package com.alibaba.openim.demo.imkit.business;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.model.AudioReceiveMessage;
import com.alibaba.openim.demo.imkit.chat.model.AudioSendMessage;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.imkit.chat.model.SysmsgMessage;
import com.alibaba.wukong.im.Message;

public class AudioMessageCreator {

    public ChatMessage onCreate(Message msg) {
        ChatMessage chatMessage = null;
        if (Message.CreatorType.SELF == msg.creatorType()) {
            if (msg.senderId() == IM.getOpenId()) {
                chatMessage = new AudioSendMessage();
            } else
                chatMessage = new AudioReceiveMessage();
        } else if (Message.CreatorType.SYSTEM == msg.creatorType()) {
            chatMessage = new SysmsgMessage();
        }
        // Any other creator type leaves the result null, so nothing is attached and null is
        // returned.
        if (chatMessage != null) {
            chatMessage.setMessage(msg);
        }
        return chatMessage;
    }

}

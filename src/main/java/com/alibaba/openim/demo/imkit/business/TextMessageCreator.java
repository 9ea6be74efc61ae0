/*
 * Builds the chat model for a text message: the logged-in user's own messages become outgoing
 * bubbles, other senders' messages become incoming ones, and system-created messages become system
 * notices.
 */
package com.alibaba.openim.demo.imkit.business;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.imkit.chat.model.SysmsgMessage;
import com.alibaba.openim.demo.imkit.chat.model.TextReceiveMessage;
import com.alibaba.openim.demo.imkit.chat.model.TextSendMessage;
import com.alibaba.wukong.im.Message;

public class TextMessageCreator {

    public ChatMessage onCreate(Message msg) {
        ChatMessage chatMessage = null;
        if (Message.CreatorType.SELF == msg.creatorType()) {
            if (msg.senderId() == IM.getOpenId()) {
                chatMessage = new TextSendMessage();
            } else {
                chatMessage = new TextReceiveMessage();
            }
        } else if (Message.CreatorType.SYSTEM == msg.creatorType()) {
            chatMessage = new SysmsgMessage();
        }

        // Creator types other than self and system leave the model null, so nothing is attached
        // and null is returned.
        if (chatMessage != null) {
            chatMessage.setMessage(msg);
        }
        return chatMessage;
    }

}

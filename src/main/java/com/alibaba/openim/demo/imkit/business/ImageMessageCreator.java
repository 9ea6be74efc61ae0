package com.alibaba.openim.demo.imkit.business;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.imkit.chat.model.ImageReceiveMessage;
import com.alibaba.openim.demo.imkit.chat.model.ImageSendMessage;
import com.alibaba.openim.demo.imkit.chat.model.SysmsgMessage;
import com.alibaba.wukong.im.Message;

public class ImageMessageCreator {

    /**
     * Only messages created on the user's own side or by the system get a model; any other creator
     * type returns null.
     */
    public ChatMessage onCreate(Message msg) {
        ChatMessage chatMessage = null;
        if (Message.CreatorType.SELF == msg.creatorType()) {
            // The sender id decides the side: a message sent by the logged-in user becomes an
            // outgoing image bubble, and any other sender's becomes an incoming one.
            if (msg.senderId() == IM.getOpenId()) {
                chatMessage = new ImageSendMessage();
            } else {
                chatMessage = new ImageReceiveMessage();
            }
        } else if (Message.CreatorType.SYSTEM == msg.creatorType()) {
            chatMessage = new SysmsgMessage();
        }
        if (chatMessage != null) {
            chatMessage.setMessage(msg);
        }
        return chatMessage;
    }

}

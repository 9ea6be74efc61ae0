/*
 * Turns SDK messages into chat models by looking up a creator keyed on the message content type.
 * The lazily built singleton fills a sparse array with one creator per supported type at
 * construction, and create then sends each message through the matching creator. createList
 * applies the same lookup to every message in a list.
 */
package com.alibaba.openim.demo.imkit.business;

import android.util.SparseArray;

import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.wukong.im.Message;

import java.util.List;

public class ChatMessageFactory {
    /**
     * Keys are content type codes, and each value builds the chat model for that type.
     */
    private SparseArray<Functional.Func<Message, ChatMessage>> createMap;
    private static ChatMessageFactory sInstance;

    private ChatMessageFactory() {
        createMap = new SparseArray<>();
        init();
    }

    public static ChatMessageFactory getInstance() {
        if (sInstance == null) {
            synchronized (ChatMessageFactory.class) {
                if (sInstance == null) {
                    sInstance = new ChatMessageFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * SparseArray.put replaces any function already stored under the same key, so a later
     * registration for a key wins.
     */
    private void reg(int key, final Functional.Func<Message, ChatMessage> function) {
        createMap.put(key, function);
    }

    // content types: 1 text, 2 image, 3 audio
    private void init() {
        // Each call builds a fresh creator, which is possible because the creators keep no fields
        // between messages.
        reg(1, new Functional.Func<Message, ChatMessage>() {

            @Override
            public ChatMessage func(Message msg) {
                return new TextMessageCreator().onCreate(msg);
            }
        });

        reg(2, new Functional.Func<Message, ChatMessage>() {

            @Override
            public ChatMessage func(Message msg) {
                return new ImageMessageCreator().onCreate(msg);
            }
        });

        reg(3, new Functional.Func<Message, ChatMessage>() {

            @Override
            public ChatMessage func(Message msg) {
                return new AudioMessageCreator().onCreate(msg);
            }
        });
    }


    /**
     * An unregistered type, for example 4, finds no function and yields null. A registered type
     * can still yield null when its creator does not handle the message's creator type.
     */
    public ChatMessage create(Message msg) {
        int type = msg.messageContent().type();
        Functional.Func<Message, ChatMessage> func = createMap.get(type);
        return func == null ? null : func.func(msg);
    }

    public List<ChatMessage> createList(List<Message> messages) {
        return Functional.each(messages, new Functional.Func<Message, ChatMessage>() {
            @Override
            public ChatMessage func(Message msg) {
                return create(msg);
            }
        });
    }

}

package com.alibaba.wukong.im;

import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's message listener (the IM SDK can't be had): messages added to
 * any conversation (sent or received), removed, or changed (status, read state).
 */
public interface MessageListener {
    enum DataType {
        NORMAL, SYNC
    }

    void onAdded(List<Message> messages, DataType dataType);

    void onRemoved(List<Message> messages);

    void onChanged(List<Message> messages);
}

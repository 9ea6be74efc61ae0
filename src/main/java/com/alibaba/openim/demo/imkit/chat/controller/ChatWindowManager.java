package com.alibaba.openim.demo.imkit.chat.controller;

/**
 * Which conversation the open chat window shows (its messages need no notification while it is
 * open); null when no chat window is open.
 */
public class ChatWindowManager {
    private static final ChatWindowManager sInstance = new ChatWindowManager();
    private String mCurrentChatCid;

    public static ChatWindowManager getInstance() {
        return sInstance;
    }

    public synchronized void setCurrentChatCid(String cid) {
        mCurrentChatCid = cid;
    }

    /** The window of this conversation closes; a window opened since for another one stays. */
    public synchronized void exitChatWindow(String cid) {
        if (cid != null && cid.equals(mCurrentChatCid)) {
            mCurrentChatCid = null;
        }
    }
}

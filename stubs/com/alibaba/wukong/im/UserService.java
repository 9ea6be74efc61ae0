package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's user service (the IM SDK can't be had).
 */
public class UserService {
    public void listUsers(final Callback<List<User>> callback, final List<Long> openIds) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                List<User> users = new ArrayList<User>();
                if (openIds != null) {
                    for (Long openId : openIds) {
                        if (openId != null) {
                            users.add(store.user(openId));
                        }
                    }
                }
                callback.onSuccess(users);
            }
        });
    }

    public void addUserListener(UserListener listener) {
        if (listener != null) {
            IMStore.get().userListeners.add(listener);
        }
    }

    public void removeUserListener(UserListener listener) {
        IMStore.get().userListeners.remove(listener);
    }
}

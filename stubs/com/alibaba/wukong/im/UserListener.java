package com.alibaba.wukong.im;

import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's listener of known users.
 */
public interface UserListener {
    void onAdded(List<User> users);

    void onRemoved(List<User> users);

    void onChanged(List<User> users);

    void onAliasChanged(List<User> users);
}

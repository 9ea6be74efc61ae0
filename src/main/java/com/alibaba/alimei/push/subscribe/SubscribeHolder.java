/*
 * Handle for one subscription over a set of mail accounts, exposing its folders per account, its
 * state flags and unsubscription.
 */
package com.alibaba.alimei.push.subscribe;

import java.util.List;
import java.util.Map;

/**
 *  订阅一组邮箱账号的订阅消息操作的管理类
 *
 */
public interface SubscribeHolder {


    /**
     * 获取当前订阅的邮箱文件夹信息
     */
    public Map<String ,List<SubscribeFolder>> getSubscribeFolders();

    public boolean isAvailable();

    public boolean isSubscribing();

    public void unsubscribe();
}

package com.alibaba.alimei.push.subscribe;

import com.alibaba.alimei.push.exception.AlimeiPushException;

import java.util.List;
import java.util.Map;

/**
 *  订阅邮箱账号消息的全局回调接口
 *
 */
public interface SubscribeObserver {

    /**
     * 订阅的连接已建立
     */
    public void onConnectionEstablished(Map<String ,List<SubscribeFolder>> args);

    /**
     * 连接kickout，异地登录
     */
    public void onConnectionKnockedOut(Map<String ,List<SubscribeFolder>> args);


    /**
     * 连接超时
     */
    public void onConnectionTimeout(Map<String ,List<SubscribeFolder>> args);

    /**
     * 服务器端主动断开流
     */
    public void onServerCloseStream(Map<String ,List<SubscribeFolder>> args);


    /**
     * 出错触发
     */
    public void onException(Map<String ,List<SubscribeFolder>> args, AlimeiPushException pe);

    /**
     * 获取到了含有数据的消息
     */
    public void onReceiveMessage(Map<String ,List<SubscribeFolder>> args, String dataString);

    /**
     * Token失效
     */
    public void onTokenInvalid(Map<String ,List<SubscribeFolder>> args);

    /**
     * 收到心跳包
     */
    public void onHeartBeat(Map<String ,List<SubscribeFolder>> args,long hbInterval);


    /**
     * 停止订阅
     */
    public void onUnsubscribe(Map<String ,List<SubscribeFolder>> args);


    /**
     * 异常
     */
    public void onHoldStreamException(Map<String ,List<SubscribeFolder>> args, AlimeiPushException pe);



}

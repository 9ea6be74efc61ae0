package com.alibaba.alimei.framework.eventcenter;

/**
 * 事件中心，支持注册事件和发送事件.
 */
public interface EventCenter {

    /**
     * 取消事件监听.
     * 调用后将取消所有的事件监听。在需要释放事件监听的地方务必调用此接口取消事件监听，
     * 否则会造成内存泄漏.
     *
     * @param listener 监听回调对象.
     */
    void unregisterListener(EventListener listener);

    /**
     * 添加事件监听.
     * 调用者可以设置自己关系的事件来做监听，将返回满足条件的事件回调.
     *
     * @param listener   监听回调对象
     * @param eventNames 要监听的事件名称，可以有多个
     */
    void registerListener(EventListener listener, String... eventNames);

    /**
     * 发送事件.
     * 将调用所有满足条件的监听对象返回的事件
     *
     * @param event 消息事件
     */
    void postEvent(EventMessage event);

    /**
     * 发送Int类型消息.
     * 将调用所有满足条件的监听对象返回的事件
     *
     * @param eventName 消息事件名称
     * @param value     事件值，整型，根据不同的事件名称代表不同的意思
     */
    void postEventWithValue(String eventName, String data, int value);
}

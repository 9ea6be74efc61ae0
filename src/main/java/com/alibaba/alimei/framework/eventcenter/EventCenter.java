package com.alibaba.alimei.framework.eventcenter;

/**
 * 事件中心，支持注册事件和发送事件.
 */
public interface EventCenter {

    /**
     * 添加事件监听.
     * 调用者可以设置自己关系的事件来做监听，将返回满足条件的事件回调.
     *
     * @param listener     监听回调对象
     * @param messageTypes 要监听的事件名称，可以有多个
     */
    void registerEventListener(EventListener listener, String... messageTypes);

    /**
     * 取消事件监听.
     * 调用后将取消所有的事件监听。在需要释放事件监听的地方务必调用此接口取消事件监听，
     * 否则会造成内存泄漏.
     *
     * @param listener 监听回调对象.
     */
    void unregisterEventListener(EventListener listener);

    /**
     * 发送事件.
     * 将调用所有满足条件的监听对象返回的事件
     *
     * @param event 消息事件
     */
    void postEventMessage(EventMessage event);

    /**
     * 发送Int类型消息.
     * 将调用所有满足条件的监听对象返回的事件
     *
     * @param action      消息事件名称
     * @param accountName 账号名
     * @param status      事件值，整型，根据不同的事件名称代表不同的意思
     */
    void postEmptyEventMessage(String action, String accountName, int status);

    int getEventListenerSize();

    default void registerListener(EventListener listener, String... eventNames) {
        registerEventListener(listener, eventNames);
    }

    default void unregisterListener(EventListener listener) {
        unregisterEventListener(listener);
    }

    default void postEvent(EventMessage event) {
        postEventMessage(event);
    }

    default void postEventWithValue(String eventName, String data, int value) {
        postEmptyEventMessage(eventName, data, value);
    }
}

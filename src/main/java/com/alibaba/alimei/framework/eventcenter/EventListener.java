package com.alibaba.alimei.framework.eventcenter;

/**
 * 事件回调.
 * 在有事件通知的时候将回调到该接口，具体返回的事件，由
 * 通过{@link EventCenter}添加事件监听的时候指定
 *
 */
public interface EventListener {

    /**
     * 事件回调.
     *
     * @param event 根据不同的事件名返回的事件，调用者可以根据名称有选择的进行处理
     */
    void onEvent(EventMessage event);
}

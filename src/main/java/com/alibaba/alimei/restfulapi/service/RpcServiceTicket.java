package com.alibaba.alimei.restfulapi.service;

/**
 * 请求票据
 */
public interface RpcServiceTicket {

    /**
     * 再次对其进行请求
     */
    void redo();

    /**
     * 取消该任务,但是取消的时候不一定真正取消了
     */
    void cancle();

    /**
     * 释放
     */
    void release();
}

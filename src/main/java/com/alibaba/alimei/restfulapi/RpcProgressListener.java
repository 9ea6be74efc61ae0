package com.alibaba.alimei.restfulapi;

/**
 * 进度监听
 *
 */
public interface RpcProgressListener {

    /**
     * 进行回调更新
     *
     * @param totalReadLen 读取的总量
     * @param contentSize 总内容的大小
     * @param curReadLen 本次回调读取内容的大小
     */
    void onProgress(long totalReadLen, long contentSize, long curReadLen);
}

package com.alibaba.wukong.message;

/**
 * 如果需要配置自己的文件缓存路径等配置就需要先实现这些接口。
 */
public interface Cache {
    /**
     * 接口请求到的文件数据
     * @param filePath 缓存文件路径
     * @param data 文件数据
     */
    public void onWriteData(String filePath, byte[] data);
}

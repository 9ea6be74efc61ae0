/*
 * Computes a command's running time as the end timestamp minus the start timestamp, both read from
 * an event's metadata map.
 */
package com.alibaba.alimei.restfulapi.utils

object ARFUtils {

    /**
     * 获取命令执行时长
     * @param map       事件中和事件时长相关的元数据的集合对象
     * @param startName 启动命令的元数据名
     * @param endName   命令执行完毕的元数据名
     */
    @JvmStatic
    fun getEventCostTime(map: Map<String, Long>?, startName: String, endName: String): Long {
        // Stays 0 for a null map or a missing key; start 100 and end 250 give 150.
        var result = 0L
        if (map != null
                && map.containsKey(startName)
                && map.containsKey(endName)) {
            result = map[endName]!! - map[startName]!!
        }
        return result
    }


}

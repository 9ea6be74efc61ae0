/*
 * Single-method callback that receives an int value whenever it changes during recording.
 */
package com.alibaba.wukong.message;

/**
 * 实时获取监听录制时候的麦克风获取到的声音分贝值
 */
public interface RecordAlmpListener {
    public void onAlmpChanged(int alm);
}

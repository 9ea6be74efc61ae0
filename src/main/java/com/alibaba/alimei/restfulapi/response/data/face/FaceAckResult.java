/*
 * Holds a result code and reports success only when it equals 200.
 */
package com.alibaba.alimei.restfulapi.response.data.face;

/**
 * 人脸识别ack
 */
public class FaceAckResult {
    // 200 成功
    public int resultCode;

    public boolean isSucess() {
        if (200 == resultCode) {
            return true;
        }

        return false;
    }
}

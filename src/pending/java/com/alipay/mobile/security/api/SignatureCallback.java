package com.alipay.mobile.security.api;

/**
 * 回调接口
 */
public interface SignatureCallback {

    /**
     * 可以能更新 status 值或 result(根据不同mode)
     * result的成功失败：
     * 		样本化模式：成功表示用户已经完成样本化，失败表示还没有完成
     * 		识别模式：成功表示用户识别成功，失败表示明确的结果是识别失败，自行判断失败次数，进行样本化
     * @param result
     */
	public void writeCompleted(SignatureResult result);
}

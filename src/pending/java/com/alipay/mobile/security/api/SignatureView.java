package com.alipay.mobile.security.api;

/**
 * 签名View的接口
 */
public interface SignatureView {

	/**
	 * 设置签名的参数，必须调用
	 * 
	 * @param signatureConfig
	 */
	public void setSignatureConfig(SignatureConfig signatureConfig);

	/**
	 * 设置签名回调
	 * 
	 * @param callback
	 */
	public void setSignatureCallback(SignatureCallback callback);

	/**
	 * 清空当前签名
	 */
	public void clear();
}

package com.alipay.mobile.security.handwriting.mode;

import com.alipay.mobile.security.api.SignatureResult;

import java.util.List;

/**
 * 签名处理接口
 */
public interface Signature {

	/**
	 * 添加新的签名点
	 * @param points
	 */
	public void addPoints(List<StrokePoint> points);
	/**
	 * 获取当前的签名结果
	 * @return 签名结果
	 */
	public SignatureResult getResult();
	/**
	 * 重置
	 */
	public void reset();
	/**
	 * 加载模型数据的入口
	 * @param bin 模型数据
	 */
	public void loadModel(byte[] bin);
}

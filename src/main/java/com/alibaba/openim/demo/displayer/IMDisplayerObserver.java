package com.alibaba.openim.demo.displayer;

/**
 * 会话数据展示器观察者
 */
public interface IMDisplayerObserver {

	/**
	 * 加载开始
	 */
	void onLoadStarted();

	/**
	 * 加载成功
	 */
	void onLoadSuccess();

	/**
	 * 预加载成功
	 */
	void onPreloadSuccess();

	/**
	 * 加载失败
	 *
	 * @param errCode
	 * @param errMsg
	 */
	void onLoadError(String errCode, String errMsg);

	/**
	 * 数据变化
	 */
	void onDataChanged();

}

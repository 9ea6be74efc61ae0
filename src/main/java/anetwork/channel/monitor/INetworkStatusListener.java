package anetwork.channel.monitor;

import anetwork.channel.entity.NetworkResponse;

/**
 * 网络状态变化时，回调监听接口
 * 
 */
public interface INetworkStatusListener {

	/**
	 * 通知监听者，当前网络诊断的状态
	 */
	public void onStatusChanged(NetworkResponse.Status statusEnum);

	/**
	 * 通知监听者，网络状态发生切换。
	 */
	public void onStatusChanged(NetworkMonitor.NetworkStatus statusObj);
	
}

/*
 * Callback contract for reporting per-host traffic outcomes, success or failure.
 */
package anet.channel.statist;

public interface INetTracker {

	public void reportSuccessTraffic(String client, String host);

	public void reportFailTraffic(String client, String host, String ip, String bizInfo);

}

/*
 * Stand-in for the network SDK's NetworkMonitor (anetwork, a vendor SDK with no public artifact):
 * only its network status type, which INetworkStatusListener receives.
 */
package anetwork.channel.monitor;

public class NetworkMonitor {

    public enum NetworkStatus {
    }
}

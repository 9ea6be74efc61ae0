/*
 * Stand-in for the network SDK's NetworkResponse (anetwork, a vendor SDK with no public artifact):
 * only its diagnosis status type, which INetworkStatusListener receives.
 */
package anetwork.channel.entity;

public class NetworkResponse {

    public enum Status {
    }
}

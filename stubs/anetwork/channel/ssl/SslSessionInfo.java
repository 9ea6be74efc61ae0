/*
 * Stand-in for the network SDK's SslSessionInfo (anetwork, a vendor SDK with no public artifact): the
 * SSL context that an ISslCallback gives.
 */
package anetwork.channel.ssl;

public class SslSessionInfo {
}

/*
 * Stand-in for the network SDK's SessionEvent (anetwork, a vendor SDK with no public artifact): a
 * session state change, handed to an ISessionCallback.
 */
package anetwork.channel.anet;

public class SessionEvent {
}

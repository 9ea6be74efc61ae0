/*
 * Stand-in for the network SDK's ParcelableInputStream (anetwork, a vendor SDK with no public
 * artifact): a response body stream handed to app.network.StreamListener. Its callers only hand it on.
 */
package anetwork.channel.aidl;

public interface ParcelableInputStream {
}

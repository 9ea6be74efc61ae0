/*
 * Stand-in for the network SDK's BodyEntry (anet, a vendor SDK with no public artifact): the body
 * that a request (app.network.Request2) carries. Its callers only hand it on.
 */
package anet.channel.request;

public interface BodyEntry {
}

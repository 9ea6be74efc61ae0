/*
 * Stand-in for the network SDK's RpcCache (anetwork, a vendor SDK with no public artifact): one
 * cached RPC answer that rpc.RpcCacheProvider looks up and stores. Its callers only hand it on.
 */
package anetwork.network.cache;

public class RpcCache {
}

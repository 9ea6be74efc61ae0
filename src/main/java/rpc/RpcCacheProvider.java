/*
 * Declares reading and storing an RpcCache keyed by API name and cache key.
 */
package rpc;

import anetwork.network.cache.RpcCache;

public interface RpcCacheProvider {

    public RpcCache getCache(String apiName, String cacheKey);

	public boolean storeCache(String apiName, String cacheKey, RpcCache cache);

}

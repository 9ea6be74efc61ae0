/*
 * Adapts the shared DnsCacheManager to the DnsCache interface. Refresh and prefetch work is handed
 * to TaskExecutor, while cache reads run on the caller's thread. prefetchHost decides from the
 * cached records whether a host needs resolving. If it does, it asks the DNS client for A and AAAA
 * records and stores each answer in the cache under its own query type.
 */
package net.zalrorix;

import com.android.dns.rpc.QueryType;

import cache.DnsCache;
import cache.DnsCacheManager;

import dns.DnsFacade;
import dns.SuccessCallback;

import executor.TaskExecutor;

import java.util.List;
import java.util.Map;

import net.dns2.DnsIpModel;


public class DnsPrefetcher
  implements DnsCache
{
  public DnsPrefetcher() {}
  
  @Override
  public void refreshAll()
  {
    TaskExecutor.getInstance().execute(new Runnable()
    {
      @Override
      public void run()
      {
        DnsCacheManager.get().refresh();
      }
    });
  }
  
  @Override
  public Map<String, Map<QueryType, List<DnsIpModel>>> getCache()
  {
    // Returns the manager's map as given, on the calling thread; it maps each host to query types,
    // and each query type to its records.
    return DnsCacheManager.get().getAll();
  }
  
  @Override
  public void prefetchHost(final String host)
  {
    TaskExecutor.getInstance().execute(new Runnable()
    {
      @Override
      public void run()
      {
        final DnsCacheManager cache = DnsCacheManager.get();
        List<DnsIpModel> records = cache.getRecords(host);
        // Starts true so that a host with null or empty records is resolved. With cached records,
        // one null or expired entry is enough: three records with the second expired still trigger
        // both lookups.
        boolean needsLookup = true;
        if ((records != null) && (!records.isEmpty()))
        {
          needsLookup = false;
          // A missing or expired record triggers a new lookup
          for (DnsIpModel record : records) {
            if ((record == null) || (record.isExpired())) {
              needsLookup = true;
            }
          }
        }
        if (needsLookup)
        {
          // The A and AAAA lookups are issued one after the other without waiting on each other.
          // Each callback writes only its own type, so one can reach the cache before the other.
          DnsFacade.getDnsClient().resolve(host, null, new SuccessCallback<List<DnsIpModel>>()
          {
            @Override
            public void onSuccess(List<DnsIpModel> result)
            {
              cache.putRecords(host, QueryType.A, result);
            }
          });
          DnsFacade.getDnsClient().resolveWithType(host, QueryType.AAAA, null, new SuccessCallback<List<DnsIpModel>>()
          {
            @Override
            public void onSuccess(List<DnsIpModel> result)
            {
              cache.putRecords(host, QueryType.AAAA, result);
            }
          });
        }
      }
    });
  }
}

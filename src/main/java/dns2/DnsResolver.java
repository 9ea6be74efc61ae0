/*
 * Asynchronous DNS lookup contract: resolve a host against a chosen set of server types,
 * optionally with an explicit query type, and deliver the IP models to a callback.
 */
package dns2;

import com.android.dns.rpc.DnsServerType;
import com.android.dns.rpc.QueryType;

import java.util.List;
import java.util.Set;

import dns.SuccessCallback;
import net.dns2.DnsIpModel;

public interface DnsResolver {
  void resolveWithType(String host, QueryType type,
      Set<DnsServerType> typeSet, SuccessCallback<List<DnsIpModel>> callBack);

  void resolve(String host, Set<DnsServerType> typeSet,
      SuccessCallback<List<DnsIpModel>> callBack);
}

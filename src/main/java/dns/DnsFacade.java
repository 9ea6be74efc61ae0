/*
 * Static entry point for DNS that returns the RPC DNS service singleton as the resolver, stores
 * the application context, and forwards network listeners to the statistics reporter.
 */
package dns;

import android.content.Context;

import dns.service.RpcDnsServiceImpl;
import dns2.DnsResolver;
import network.NetworkListener;
import stats.StatisticsReporter;

public class DnsFacade {

    private static Context appContext;

    public static DnsResolver getDnsClient() {
        return RpcDnsServiceImpl.getInstance();
    }

    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static void registerListener(NetworkListener analyzer) {
        StatisticsReporter.register(analyzer);
    }

}

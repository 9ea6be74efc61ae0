/*
 * Registers dimension and measure names for four RPC monitor points under the CMail module with
 * RpcTrackerWriter, then has OAuthStatisticKt register its own points. register is the single
 * public entry and runs both steps in that order.
 */
package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.restfulapi.tracker.RpcTrackerWriter;

import java.util.ArrayList;

public class ARFStatUtils {

    public static void register() {
        registerRpcStatics();
        OAuthStatisticKt.register();
    }

    private static void registerRpcStatics() {
        // Capacities are only sizing hints. The same two lists serve three registrations, then are
        // cleared and refilled for okhttp_network.
        ArrayList<String> dimensionList = new ArrayList<>(5);
        ArrayList<String> measureList = new ArrayList<>(15);

        dimensionList.add("path");
        dimensionList.add("errCode");
        dimensionList.add("errMsg");
        dimensionList.add("content_length");
        measureList.add("rpc_cost");
        measureList.add("handle_cost");
        measureList.add("success_count");
        measureList.add("use_ipv6_count");
        // OKHttp, httpClient and lwp share identical sets, so all three calls must run before the
        // clear below empties the shared lists.
        RpcTrackerWriter.registerMonitorPointDynamic("CMail", "OKHttp", dimensionList, measureList);
        RpcTrackerWriter.registerMonitorPointDynamic("CMail", "httpClient", dimensionList, measureList);
        RpcTrackerWriter.registerMonitorPointDynamic("CMail", "lwp", dimensionList, measureList);

        dimensionList.clear();
        measureList.clear();

        // okhttp_network adds a connection_time dimension and twelve measures, mostly per-phase
        // timings.
        dimensionList.add("path");
        dimensionList.add("connection_time");
        dimensionList.add("errCode");
        dimensionList.add("errMsg");
        measureList.add("use_ip_count");
        measureList.add("use_ipv4_count");
        measureList.add("use_ipv6_count");
        measureList.add("success_count");
        measureList.add("dns_time");
        measureList.add("secure_connect_time");
        measureList.add("connect_time");
        measureList.add("request_headers_time");
        measureList.add("request_body_time");
        measureList.add("response_headers_time");
        measureList.add("response_body_time");
        measureList.add("total_time");
        RpcTrackerWriter.registerMonitorPointDynamic("CMail", "okhttp_network", dimensionList, measureList);
    }
}

/*
 * Declares and submits RPC monitoring data through the StatisticsMonitor singleton. register()
 * sets up three monitor points under the AliMail module, each with its own measure names and
 * dimension names. commit forwards the dimension and measure maps of one sample.
 */
package com.alibaba.alimei.restfulapi.statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import monitor.StatisticsMonitor;

public class RpcStatistics {

    public static void register() {
        // The two lists are reused. The first contents serve both the OKHttp and the httpClient
        // points; the lists are then cleared and refilled for okhttp_network. This reuse assumes
        // the monitor does not hold on to these list objects.
        List<String> mp = new ArrayList<String>(5);
        List<String> dp = new ArrayList<String>(5);
        dp.add("path");
        dp.add("errCode");
        dp.add("errMsg");
        dp.add("content_length");
        mp.add("rpc_cost");
        mp.add("handle_cost");
        mp.add("success_count");
        register("AliMail", "OKHttp", mp, dp);
        register("AliMail", "httpClient", mp, dp);

        dp.clear();
        mp.clear();
        dp.add("path");
        // These dimension names differ in case from the errCode and errMsg used by the two HTTP
        // points.
        dp.add("ErrorCode");
        dp.add("ErrorMsg");
        mp.add("use_ip_count");
        mp.add("use_ipv4_count");
        mp.add("use_ipv6_count");
        mp.add("success_count");
        mp.add("dns_time");
        mp.add("secure_connect_time");
        mp.add("connect_time");
        mp.add("request_headers_time");
        mp.add("request_body_time");
        mp.add("response_headers_time");
        mp.add("response_body_time");
        mp.add("total_time");
        register("AliMail", "okhttp_network", mp, dp);
    }

    /**
     * 根据指定的points注册
     * @param module             String
     * @param monitorPoint       String
     * @param monitorPoints      List<String>
     * @param dimensionPoints    List<String>
     */
    public static void register(String module, String monitorPoint, List<String> monitorPoints, List<String> dimensionPoints) {
        StatisticsMonitor.getInstance().register(module, monitorPoint, monitorPoints, dimensionPoints);
    }

    public static void commit(String module, String monitorPoint, Map<String, String> dimensionValues, Map<String, String> measureValues) {
        // The monitor's commit takes measures before dimensions, so the two maps swap places here.
        // Because both are Map<String, String>, passing them in the wrong order still compiles and
        // files each map under the other role.
        StatisticsMonitor.getInstance().commit(module, monitorPoint, measureValues, dimensionValues);
    }

}

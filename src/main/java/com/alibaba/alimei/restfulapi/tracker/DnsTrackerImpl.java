package com.alibaba.alimei.restfulapi.tracker;

import java.util.Map;

import network.NetworkListener;

/**
 * The DNS module's statistics (one report per lookup attempt: cost, retries, successes, tagged
 * with host, server type and error) go to the REST client's monitor points.
 */
public class DnsTrackerImpl implements NetworkListener {

    private static final String MODULE = "DNS";

    @Override
    public void onReport(String event, Map<String, Double> metrics, Map<String, String> tags) {
        RpcTrackerWriter.commit(MODULE, event, tags, metrics);
    }
}

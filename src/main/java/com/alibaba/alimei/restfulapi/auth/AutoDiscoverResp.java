package com.alibaba.alimei.restfulapi.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of autoDiscover for a mail address: the URL of each server role, the server's
 * version and its feature flags (e.g. isAlibabaDomain, OAuthEnable).
 */
public class AutoDiscoverResp {

    public List<Service> services = new ArrayList<Service>();

    public String serviceVersion;

    public Map<String, String> extension = new HashMap<String, String>();

    public static class Service {

        public ServiceType service;

        public String url;
    }
}

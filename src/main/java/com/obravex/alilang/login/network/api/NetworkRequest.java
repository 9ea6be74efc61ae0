/*
 * Describes one outgoing request as a mutable, chainable builder: path or full URL, GET or POST,
 * query params, headers and file parts, plus caching and encryption flags that both default to
 * true. The maps start as shared empty instances and are swapped for a HashMap on the first
 * insert, so a request with nothing added allocates no maps. The copy constructor gives the new
 * request its own maps holding the same entries, so later adds on either request don't reach the
 * other.
 */
package com.obravex.alilang.login.network.api;

import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求
 *
 */
public class NetworkRequest {


    private String path;
    private String url;
    private boolean cacheable;
    private boolean encrypted;
    /**
     * Collections.emptyMap() rejects put, which is why the add methods replace it with a HashMap
     * before inserting.
     */
    private Map<String, String> params = Collections.emptyMap();
    private Map<String, String> headers = Collections.emptyMap();
    private Map<String, FileEntry> files = Collections.emptyMap();
    private Method method = Method.GET;
    private String version = "1.0";

    public NetworkRequest() {
        this.encrypted = true;
        this.cacheable = true;
    }

    public NetworkRequest addHeader(String key, String value) {
        if (headers.isEmpty()) {
            // Replaces the read-only empty map; unlike addParam, null or empty keys and values are
            // stored as given.
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    public NetworkRequest addParam(String key, String value) {
        // A pair with a null or empty key or value is silently dropped, e.g. addParam("page", "")
        // leaves params unchanged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (params.isEmpty()) {
                params = new HashMap<String, String>();
            }
            params.put(key, value);
        }
        return this;
    }

    public Map<String, FileEntry> getFiles() {
        return files;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasFiles() {
        return !files.isEmpty();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public NetworkRequest setMethod(Method method) {
        this.method = method;
        return this;
    }

    public NetworkRequest setCacheable(boolean needCache) {
        this.cacheable = needCache;
        return this;
    }

    public NetworkRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // With path "login", no url and one param a=1, the result reads
        // NetworkRequest{path='login', url='null', params=a:1;, headers=, method=GET,
        // version='1.0'}; files, encrypted and cacheable are left out.
        StringBuilder sb = new StringBuilder();
        sb.append(", params=");
        for (Map.Entry<String, String> i : params.entrySet()) {
            sb.append(i.getKey() + ":" + i.getValue() + ";");
        }
        sb.append(", headers=");
        for (Map.Entry<String, String> i : headers.entrySet()) {
            sb.append(i.getKey() + ":" + i.getValue() + ";");
        }
        return "NetworkRequest{" + "path='" + path + '\'' + ", url='" + url + '\''
                + sb.toString() + ", method=" + method + ", version='"
                + version + '\'' + '}';
    }

    public enum Method {
        GET, POST
    }

    public static class FileEntry {
        public String name;
        public File file;
        public String contentType;
    }

    public NetworkRequest(NetworkRequest orig) {
        this.path = orig.path;
        this.url = orig.url;
        if (orig.params.size() > 0) {
            this.params = new HashMap<String, String>();
            this.params.putAll(orig.params);
        }
        if (orig.headers.size() > 0) {
            this.headers = new HashMap<String, String>();
            this.headers.putAll(orig.headers);
        }
        // FileEntry objects are copied by reference, so changing a shared entry's fields shows in
        // both requests.
        if (orig.files.size() > 0) {
            this.files = new HashMap<String, FileEntry>();
            this.files.putAll(orig.files);
        }
        this.method = orig.method;
        this.version = orig.version;
        this.encrypted = orig.encrypted;
        this.cacheable = orig.cacheable;
    }

}

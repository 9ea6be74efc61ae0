/*
 * Decides whether a navigation URI belongs to the home page by checking its scheme, host, path and
 * query one at a time. Each part check returns true when its part is null, so a URI lacking that
 * part passes that check. Otherwise the host must be m.taobao.com, the path /index.htm, and the
 * scheme http or https, compared case-sensitively.
 */
package com.taobao.performance;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class HomePageNavProcessorNode$1$1 implements BigAttachmentUploader {
    final HomePageNavProcessorNode$1 outer;

    HomePageNavProcessorNode$1$1(HomePageNavProcessorNode$1 filters) {
        outer = filters;
        queryKeys = new HomePageNavProcessorNode$1$1$1(this);
    }

    /**
     * Filled in the constructor with an empty key list, so queryFilter returns true at its first
     * check.
     */
    private List<String> queryKeys;

    // Matches when no keys are configured or the URI carries any of them.
    @Override
    public boolean queryFilter(Uri queryParam) {
        if (queryKeys.size() == 0) {
            return true;
        }
        // Android's getQueryParameter throws on opaque URIs, so these are rejected before the
        // loop.
        if (queryParam.isOpaque()) {
            return false;
        }
        for (String key : queryKeys) {
            if (queryParam.getQueryParameter(key) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hostFilter(String host) {
        if (host == null) {
            return true;
        }
        return host.equals("m.taobao.com");
    }

    @Override
    public boolean pathFilter(String path) {
        if (path == null) {
            return true;
        }
        return path.equals("/index.htm");
    }

    @Override
    public boolean schemeFilter(String scheme) {
        if (scheme == null) {
            return true;
        }
        return scheme.equals("https") || scheme.equals("http");
    }
}

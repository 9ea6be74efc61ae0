/*
 * URI filter for the ask-everyone publish page: schemeFilter, hostFilter and pathFilter each
 * accept null or fixed values, and queryFilter checks an empty key list. A URI with scheme ftp
 * fails schemeFilter, while http with the fixed host and path /ask-everyone/publish.htm passes all
 * four checks.
 */
package com.taobao.ask.nav;

import android.net.Uri;

import com.taobao.android.nav.UriFilter;

import java.util.List;

class AskPublishNavProcessorNode$1$1 implements UriFilter {
    final AskPublishNavProcessorNode$1 owner;
    private List<String> queryKeys;

    AskPublishNavProcessorNode$1$1(AskPublishNavProcessorNode$1 owner) {
        this.queryKeys = new AskPublishNavProcessorNode$1$1$1(this);
        this.owner = owner;
    }

    @Override
    public boolean schemeFilter(String scheme) {
        // A missing part counts as a match, so a URI with no scheme is not rejected here.
        if (scheme == null) {
            return true;
        }
        // Comparison is exact and case-sensitive, so HTTPS fails.
        if (scheme.equals("https") || scheme.equals("http")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hostFilter(String host) {
        if (host == null) {
            return true;
        }
        if (host.equals("h5.m.taobao.com")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean pathFilter(String path) {
        if (path == null) {
            return true;
        }
        // The path must equal the page path exactly; a trailing slash or extra segment fails.
        if (path.equals("/ask-everyone/publish.htm")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean queryFilter(Uri uri) {
        if (this.queryKeys.size() == 0) {
            return true;
        }
        // Opaque URIs are rejected before getQueryParameter, which throws on them.
        if (uri.isOpaque()) {
            return false;
        }
        for (String key : this.queryKeys) {
            if (uri.getQueryParameter(key) != null) {
                return true;
            }
        }
        return false;
    }
}

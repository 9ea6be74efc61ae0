/*
 * URI filter that accepts any scheme and host, a path containing /wow/a/act anywhere, and a query
 * carrying the wh_pid parameter from its key list. For /x/wow/a/act/y?wh_pid=7 both the path and
 * query checks pass; dropping wh_pid makes the query check fail.
 */
package com.taobao.browser.nav;

import android.net.Uri;

import com.taobao.android.nav.UriFilter;

import java.util.List;

class BrowserFragmentProcessorNode$1$1 implements UriFilter {
    final BrowserFragmentProcessorNode$1 owner;
    private List<String> queryKeys;

    BrowserFragmentProcessorNode$1$1(BrowserFragmentProcessorNode$1 owner) {
        this.owner = owner;
        queryKeys = new BrowserFragmentProcessorNode$1$1$1(this);
    }

    @Override
    public boolean schemeFilter(String scheme) {
        return true;
    }

    @Override
    public boolean hostFilter(String host) {
        return true;
    }

    @Override
    public boolean pathFilter(String path) {
        // A missing path counts as a match.
        if (path == null) {
            return true;
        }

        if (path.contains("/wow/a/act") == true) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean queryFilter(Uri uri) {
        if (queryKeys.size() == 0) {
            return true;
        }
        if (uri.isOpaque()) {
            return false;
        }
        // One listed key being present is enough to pass, even with an empty value such as
        // ?wh_pid=, because getQueryParameter then returns an empty string, not null.
        for (String key : queryKeys) {
            if (uri.getQueryParameter(key) != null) {
                return true;
            }
        }
        return false;
    }
}

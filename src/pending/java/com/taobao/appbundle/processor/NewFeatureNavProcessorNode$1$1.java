/*
 * URI filter that accepts any scheme, host and path, and narrows only by query parameters, using
 * the key list built in its constructor. Because that list starts empty, queryFilter returns true
 * before it reads the URI at all.
 */
package com.taobao.appbundle.processor;

import android.net.Uri;

import com.taobao.android.nav.UriFilter;

import java.util.List;

class NewFeatureNavProcessorNode$1$1 implements UriFilter {
    final NewFeatureNavProcessorNode$1 owner;
    private List<String> queryKeys;

    NewFeatureNavProcessorNode$1$1(NewFeatureNavProcessorNode$1 owner) {
        this.queryKeys = new NewFeatureNavProcessorNode$1$1$1(this);
        this.owner = owner;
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
        return true;
    }

    @Override
    public boolean queryFilter(Uri uri) {
        if (this.queryKeys.size() == 0) {
            return true;
        }
        // Opaque URIs such as mailto:x have no parsable query, and getQueryParameter throws on
        // them, so they are rejected first.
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

/*
 * A URI filter whose checks all accept. Scheme, host and path return true for any value. The query
 * check also returns true, because the key list built in the constructor is empty. With keys
 * present, the URI would have to be hierarchical and carry at least one of them.
 */
package com.taobao.pha.tb;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class H5NavProcessNode$1$1 implements BigAttachmentUploader {
    final H5NavProcessNode$1 outer;

    H5NavProcessNode$1$1(H5NavProcessNode$1 filters) {
        outer = filters;
        queryKeys = new H5NavProcessNode$1$1$1(this);
    }

    private List<String> queryKeys;

    // Matches when no keys are configured or the URI carries any of them.
    @Override
    public boolean queryFilter(Uri queryParam) {
        if (queryKeys.size() == 0) {
            return true;
        }
        // getQueryParameter throws on opaque URIs, so they return false before the loop.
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

        return true;
    }

    @Override
    public boolean pathFilter(String path) {

        return true;
    }

    @Override
    public boolean schemeFilter(String scheme) {

        return true;
    }
}

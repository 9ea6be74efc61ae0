/*
 * Accepts or rejects a navigation Uri by checking its scheme, host, path and query separately. A
 * scheme passes when it is null or exactly https, http or taobao. Any host passes. A path passes
 * when it is null or exactly /coudan/search_product.htm. The query check uses the key list built
 * in the constructor.
 */
package com.taobao.search.searchdoor;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class CouponSRPNavPreProcessorNode$1$1 implements BigAttachmentUploader {

    final CouponSRPNavPreProcessorNode$1 outer;
    private List<String> queryKeys;

    CouponSRPNavPreProcessorNode$1$1(CouponSRPNavPreProcessorNode$1 couponSRPNavPreProcessorNode$1) {
        this.outer = couponSRPNavPreProcessorNode$1;
        this.queryKeys = new CouponSRPNavPreProcessorNode$1$1$1(this);
    }

    @Override
    public boolean queryFilter(Uri uri) {
        // An empty key list means no query restriction, so every Uri passes here; the list built
        // in this constructor starts empty.
        if (queryKeys.size() == 0) {
            return true;
        }

        if (uri.isOpaque()) {
            return false;
        }
        for (String key : queryKeys) {
            if (uri.getQueryParameter(key) != null) {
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
        if (path == null) {
            return true;
        }

        return path.equals("/coudan/search_product.htm");
    }

    @Override
    public boolean schemeFilter(String scheme) {
        if (scheme == null) {
            return true;
        }

        if (scheme.equals("https")) {
            return true;
        }
        if (scheme.equals("http")) {
            return true;
        }
        if (scheme.equals("taobao")) {
            return true;
        }
        return false;
    }
}

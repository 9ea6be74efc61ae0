/*
 * A Uri filter that places no limit on scheme, host or path and decides only by query parameters.
 * A Uri passes when it is hierarchical and has at least one key from queryKeys, which here is only
 * ut_sk. Example: a Uri whose query is ut_sk=abc passes, and one with no query fails.
 */
package com.taobao.share.copy;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class NavShareUrlBackFlowProcessorNode$1$1 implements BigAttachmentUploader {

    final NavShareUrlBackFlowProcessorNode$1 outer;
    private List<String> queryKeys;

    NavShareUrlBackFlowProcessorNode$1$1(NavShareUrlBackFlowProcessorNode$1 NavShareUrlBackFlowProcessorNode$1) {
        this.outer = NavShareUrlBackFlowProcessorNode$1;
        this.queryKeys = new NavShareUrlBackFlowProcessorNode$1$1$1(this);
    }

    @Override
    public boolean queryFilter(Uri uri) {
        if (queryKeys.size() == 0) {
            return true;
        }

        // Opaque Uris have no parsable query, so they are rejected before getQueryParameter is
        // called.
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
        return true;
    }

    @Override
    public boolean schemeFilter(String scheme) {
        return true;
    }

}

/*
 * A URI filter that accepts an http or https scheme, or no scheme at all, and passes any host and
 * path. The query must carry the one listed parameter name.
 */
package com.taobao.android.tmgcontainer.router;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;
import java.util.List;

class TMGNavProcessorNode$1$1 implements BigAttachmentUploader {

    final TMGNavProcessorNode$1 owner;

    // query parameter names, any one of which must be present; empty accepts all
    private List<String> queryNames = new ArrayList<String>() {
        {
            add("tmg_container");
        }
    };

    @Override
    public boolean schemeFilter(String schemeName) {
        if (schemeName == null) return true;
        // The comparison is exact, so "HTTPS" in upper case is rejected, while a relative URI,
        // whose scheme is null, passes.
        return schemeName.equals("https") || schemeName.equals("http");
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
        // query filter
        if (queryNames.size() == 0) return true;
        // Opaque URIs are refused before lookup because Android's Uri.getQueryParameter throws on
        // them.
        if (uri.isOpaque()) return false;
        for (String str : queryNames) {
            // With the query ?tmg_container=1 the lookup gives "1" and the URI passes. Without
            // that parameter it gives null, and the method returns false.
            if (uri.getQueryParameter(str) != null) {
                return true;
            }
        }
        return false;
    }


    TMGNavProcessorNode$1$1(TMGNavProcessorNode$1 owner) {
        this.owner = owner;
    }
}

/*
 * A URI filter that passes every URI: the scheme, host and path checks all return true, and the
 * query name list is empty, so queryFilter returns true at its first check.
 */
package com.taobao.android.processors;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;
import java.util.List;

class WelcomeProcessorNode$1$1 implements BigAttachmentUploader {

    final WelcomeProcessorNode$1 owner;

    // query parameter names, any one of which must be present; empty accepts all
    private List<String> queryNames = new ArrayList<String>() {
    };

    @Override
    public boolean schemeFilter(String schemeName) {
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
        // query filter
        if (queryNames.size() == 0) return true;
        // Reached only when names are listed; opaque URIs are refused first because Android's
        // Uri.getQueryParameter throws on them.
        if (uri.isOpaque()) return false;
        for (String str : queryNames) {
            if (uri.getQueryParameter(str) != null) {
                return true;
            }
        }
        return false;
    }


    WelcomeProcessorNode$1$1(WelcomeProcessorNode$1 owner) {
        this.owner = owner;
    }
}

/*
 * A URI filter that passes any scheme but needs the host and the path to match two fixed strings.
 * Its query name list is empty, so queryFilter passes every URI.
 */
package com.taobao.android.tb3dspaceprocessor;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;
import java.util.List;

class TaoBaoLifeProcessorNode$1$1 implements BigAttachmentUploader {

    final TaoBaoLifeProcessorNode$1 owner;

    // query parameter names, any one of which must be present; empty accepts all
    private List<String> queryNames = new ArrayList<String>() {
    };

    @Override
    public boolean schemeFilter(String schemeName) {
        return true;
    }

    @Override
    public boolean hostFilter(String host) {
        // A URI with no host passes. Otherwise String.equals makes the match exact and
        // case-sensitive, so the same host in upper case fails; the path check below works the
        // same way.
        if (host == null) return true;
        return host.equals("tb3dspaceprocessor");
    }

    @Override
    public boolean pathFilter(String path) {
        if (path == null) return true;
        return path.equals("/acetiny");
    }

    @Override
    public boolean queryFilter(Uri uri) {
        // query filter
        if (queryNames.size() == 0) return true;
        // Opaque URIs are refused before any lookup because Android's Uri.getQueryParameter throws
        // on them.
        if (uri.isOpaque()) return false;
        for (String str : queryNames) {
            if (uri.getQueryParameter(str) != null) {
                return true;
            }
        }
        return false;
    }


    TaoBaoLifeProcessorNode$1$1(TaoBaoLifeProcessorNode$1 owner) {
        this.owner = owner;
    }
}

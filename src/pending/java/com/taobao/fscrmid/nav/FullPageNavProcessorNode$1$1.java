/*
 * Implements the four BigAttachmentUploader filter methods to match one page: an http or https
 * scheme, two exact hosts, one exact path, and a query check. Each string filter lets null
 * through, so a missing component never causes rejection.
 */
package com.taobao.fscrmid.nav;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class FullPageNavProcessorNode$1$1 implements BigAttachmentUploader {
    final FullPageNavProcessorNode$1 owner;
    private List<String> queryParamNames;

    FullPageNavProcessorNode$1$1(FullPageNavProcessorNode$1 owner) {
        this.owner = owner;
        this.queryParamNames = new FullPageNavProcessorNode$1$1$1(this);
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean schemeFilter(String scheme) {
        if (scheme == null) {
            return true;
        }
        // The equals check is case-sensitive, so "HTTPS" is rejected.
        return scheme.equals("https") || scheme.equals("http");
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean hostFilter(String host) {
        if (host == null) {
            return true;
        }
        // Only an exact match passes, so a subdomain such as "m.mall.shop.example" fails.
        return host.equals("mall.shop.example") || host.equals("mall.pre.shop.example");
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean pathFilter(String path) {
        if (path == null) {
            return true;
        }
        return path.equals("/app/tb-source-app/video-fullpage/pages/index2");
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean queryFilter(Uri uri) {
        // The list starts empty and is never filled here, so every URI passes at this check.
        if (this.queryParamNames.size() == 0) {
            return true;
        }
        // getQueryParameter throws on opaque URIs, so those are rejected before the loop.
        if (!uri.isOpaque()) {
            for (String queryParamName : this.queryParamNames) {
                if (uri.getQueryParameter(queryParamName) != null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}

/*
 * Implements the four BigAttachmentUploader filter methods. Scheme and path accept anything, and
 * host rejects names containing one fixed domain. The query check accepts a URI when no parameter
 * names are listed or when any listed name is present.
 */
package com.taobao.family.globalbubble;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class NavFamilyBubbleProcessorNode$1$1 implements BigAttachmentUploader {
    final NavFamilyBubbleProcessorNode$1 owner;
    private List<String> queryParamNames;

    NavFamilyBubbleProcessorNode$1$1(NavFamilyBubbleProcessorNode$1 owner) {
        this.owner = owner;
        this.queryParamNames = new NavFamilyBubbleProcessorNode$1$1$1(this);
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean schemeFilter(String scheme) {
        return true;
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean hostFilter(String host) {
        // A null host passes, so URIs without a host are not rejected here.
        if (host == null) {
            return true;
        }
        // This is a substring test: "m.short.shop.example" fails, while "shop.example" passes.
        return !host.contains("short.shop.example");
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean pathFilter(String path) {
        return true;
    }

    @Override // com.taobao.android.nav.BigAttachmentUploader
    public boolean queryFilter(Uri uri) {
        // The list starts empty and this class never adds to it, so this returns true.
        if (this.queryParamNames.size() == 0) {
            return true;
        }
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

/*
 * A URI filter that passes any scheme, host and path and decides only on the query. A URI passes
 * when it carries at least one of the two listed parameter names.
 */
package com.taobao.android.tb3dspaceprocessor;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;
import java.util.List;

class XRNativeProcessorNode$1$1 implements BigAttachmentUploader {

    final XRNativeProcessorNode$1 owner;

    // query parameter names, any one of which must be present; empty accepts all
    private List<String> queryNames = new ArrayList<String>() {
        {
            add("forceinstallt3d");
            add("installt3d");
        }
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
        // Opaque URIs such as a mailto URI fail here, because Android's Uri.getQueryParameter
        // throws on them.
        if (uri.isOpaque()) return false;
        for (String str : queryNames) {
            // Null means the name is absent. With the query ?installt3d=1 the first name gives
            // null and the second gives "1", so the loop returns true.
            if (uri.getQueryParameter(str) != null) {
                return true;
            }
        }
        return false;
    }


    XRNativeProcessorNode$1$1(XRNativeProcessorNode$1 owner) {
        this.owner = owner;
    }
}

/*
 * A URI filter that accepts any scheme, host and path and decides on the query alone. It matches
 * when the URI is hierarchical and any of the four keys in its list, such as pha or pha_manifest,
 * appears as a parameter. For example, a URI with ?pha=true matches, and one with only ?id=1 does
 * not.
 */
package com.taobao.pha.tb;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.List;

class PHANavProcessorNode$1$1 implements BigAttachmentUploader {
    final PHANavProcessorNode$1 outer;

    PHANavProcessorNode$1$1(PHANavProcessorNode$1 filters) {
        outer = filters;
        queryKeys = new PHANavProcessorNode$1$1$1(this);
    }

    private List<String> queryKeys;

    // Matches when no keys are configured or the URI carries any of them.
    @Override
    public boolean queryFilter(Uri queryParam) {
        if (queryKeys.size() == 0) {
            return true;
        }
        // getQueryParameter throws on opaque URIs, so they are rejected here first.
        if (queryParam.isOpaque()) {
            return false;
        }
        for (String key : queryKeys) {
            // The first key found ends the loop; list order only affects speed.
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

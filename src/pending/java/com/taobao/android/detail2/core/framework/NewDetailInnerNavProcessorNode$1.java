/*
 * Builds a one-entry list holding a BigAttachmentUploader that accepts URIs with the host
 * newpage.shop-one.example and a scheme of http, https or an empty string. It sets no path
 * condition.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.BigAttachmentUploader;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

// URI filters; a null scheme or host always matches, and any path matches.

/*package*/  class NewDetailInnerNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    NewDetailInnerNavProcessorNode owner;

    NewDetailInnerNavProcessorNode$1(NewDetailInnerNavProcessorNode owner) {

        add(new BigAttachmentUploader() {
			// The list is built empty and nothing adds to it, so queryFilter passes every URI at
			// its first check.
			private List<String> queryKeys = new ArrayList<String>() {

                {
                }
            };
	
            @Override
            public boolean queryFilter (Uri uri) {
			if (queryKeys.size() == 0) {
                    return true;
                }
                // This check must come before getQueryParameter, which throws on opaque URIs.
                if (uri.isOpaque()) {
                    return false;
                }
                for (String key : this.queryKeys) {
                    if (uri.getQueryParameter(key) != null) {
                        return true;
                    }
                }
                return false;
			}

  	        @Override
            public boolean hostFilter (String host) {
			if (host == null) {
                    return true;
                } else {
                    return (host.equals("newpage.shop-one.example"));
                }
			}

  	        @Override
            public boolean pathFilter (String path) {
			// Any path matches, including null and an empty string.
			return true;
			}

  	        @Override
            public boolean schemeFilter (String scheme) {
			if (scheme == null) {
                    return true;
                } else {
                    // An empty scheme string passes alongside http and https; the comparison is
                    // case-sensitive, so HTTP fails.
                    return (scheme.equals("https") || scheme.equals("http") || scheme.equals(""));
                }
			}

			});
    }
}

/*
 * Builds a two-entry list of BigAttachmentUploader URI matchers, both limited to http or https
 * schemes. The first entry takes goods.shop-one.example with the exact path /item.htm; the second
 * takes two promo hosts with one exact page path. Entries are added in the constructor in source
 * order. Each entry's query-key list is left empty, so its query filter passes any URI.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.BigAttachmentUploader;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

// URI filters; a null scheme, host or path always matches.

/*package*/  class NewDetailShareNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    NewDetailShareNavProcessorNode owner;

    NewDetailShareNavProcessorNode$1(NewDetailShareNavProcessorNode owner) {

        add(new BigAttachmentUploader() {
			private List<String> queryKeys = new ArrayList<String>() {

                {
                }
            };
	
            @Override
            public boolean queryFilter (Uri uri) {
			if (queryKeys.size() == 0) {
                    return true;
                }
                // This check must precede the loop because getQueryParameter throws
                // UnsupportedOperationException for opaque URIs such as mailto:x.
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
                    // Only this single host matches exactly; a case variant such as
                    // Goods.shop-one.example fails.
                    return (host.equals("goods.shop-one.example"));
                }
			}

  	        @Override
            public boolean pathFilter (String path) {
			if (path == null) {
                    return true;
                } else {
                    return (path.equals("/item.htm"));
                }
			}

  	        @Override
            public boolean schemeFilter (String scheme) {
			if (scheme == null) {
                    return true;
                } else {
                    return (scheme.equals("https") || scheme.equals("http"));
                }
			}

			});
        add(new BigAttachmentUploader() {
			private List<String> queryKeys = new ArrayList<String>() {

                {
                }
            };
	
            @Override
            public boolean queryFilter (Uri uri) {
			if (queryKeys.size() == 0) {
                    return true;
                }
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
                    // Either the main or the staging promo host passes, compared exactly.
                    return (host.equals("promo.shop-one.example") || host.equals("promo-staging.shop-one.example"));
                }
			}

  	        @Override
            public boolean pathFilter (String path) {
			if (path == null) {
                    return true;
                } else {
                    // The full page path must match exactly; a trailing slash or an added .html
                    // suffix fails.
                    return (path.equals("/app/tb-source-app/video-fullpage/pages/index2"));
                }
			}

  	        @Override
            public boolean schemeFilter (String scheme) {
			if (scheme == null) {
                    return true;
                } else {
                    // The comparison is case-sensitive: https and http pass, while HTTPS and an
                    // empty scheme fail.
                    return (scheme.equals("https") || scheme.equals("http"));
                }
			}

			});
    }
}

/*
 * Builds a fixed list of four URI matchers, each an anonymous BigAttachmentUploader with separate
 * filters for scheme, host, path and query. All four entries accept only http or https schemes and
 * differ in host and path. The first takes one host with two exact detail paths, the second and
 * third each take two hosts with the exact path /item.htm, and the fourth takes two short hosts
 * with any path starting with /i. Entries are added in the constructor, so the list holds four
 * entries in fixed order once construction ends.
 */
package com.taobao.android.detail.wrapper.nav;

import com.taobao.android.nav.BigAttachmentUploader;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

// URI filters; a null scheme, host or path always matches.

/*package*/  class DetailNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    DetailNavProcessorNode owner;

    /**
     * Adds the four entries in source order, so index 0 holds the single-host detail matcher and
     * index 3 holds the prefix-path matcher.
     */
    DetailNavProcessorNode$1(DetailNavProcessorNode owner) {

        add(new BigAttachmentUploader() {
			// Query keys to look for; the list is built empty and nothing in this class adds to
			// it, so queryFilter returns true at its first check for every URI.
			private List<String> queryKeys = new ArrayList<String>() {

                {
                }
            };
	
            @Override
            public boolean queryFilter (Uri uri) {
			// An empty key list sets no query condition, so any URI passes here, including an
			// opaque one.
			if (queryKeys.size() == 0) {
                    return true;
                }
                // Opaque URIs such as mailto:x have no hierarchical query, and Android's
                // getQueryParameter throws UnsupportedOperationException on them, so they are
                // rejected before the loop.
                if (uri.isOpaque()) {
                    return false;
                }
                // One present key is enough: for keys [a, b] and the query ?b=1 the loop returns
                // true on b, and ?b= also counts because only null means absent.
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
                    // The comparison is exact and case-sensitive, so a host differing only in
                    // letter case, or one with a trailing dot, does not match.
                    return (host.equals("web.shop-one.example"));
                }
			}

  	        @Override
            public boolean pathFilter (String path) {
			if (path == null) {
                    return true;
                } else {
                    // Only these two paths match exactly; a trailing slash or an extra segment, as
                    // in /awp/core/detail.htm/, fails.
                    return (path.equals("/awp/core/detail.htm") || path.equals("/awp/core/detail/inside.htm"));
                }
			}

  	        @Override
            public boolean schemeFilter (String scheme) {
			if (scheme == null) {
                    return true;
                } else {
                    // The comparison is case-sensitive, so HTTPS fails, and an empty scheme string
                    // is rejected.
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
                    // Either host passes, but only as an exact match, so a deeper subdomain of
                    // either one fails.
                    return (host.equals("goods.shop-one.example") || host.equals("goods.shop-two.example"));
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
                    return (host.equals("mobile-page.shop-two.example") || host.equals("page.shop-two.example"));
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
                    return (host.equals("short.shop-one.example") || host.equals("short.shop-two.example"));
                }
			}

  	        @Override
            public boolean pathFilter (String path) {
			if (path == null) {
                    return true;
                } else {
                    // This is a prefix test, not equality: /item.htm, /i123 and /index all pass,
                    // while /x/i and an empty path fail.
                    return (path.startsWith("/i"));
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
    }
}

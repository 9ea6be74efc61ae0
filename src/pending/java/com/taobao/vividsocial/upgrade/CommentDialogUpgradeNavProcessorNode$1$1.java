/*
 * Judges a URI part by part against fixed scheme, host and path strings and a list of required
 * query parameters. Each of the host, path and scheme filters returns true when its part is null.
 * The list comes from CommentDialogUpgradeNavProcessorNode$1$1$1, which adds no entries, so
 * queryFilter returns true at its first check.
 */
package com.taobao.vividsocial.upgrade;

import android.net.Uri;

import com.taobao.android.nav.NavUriFilter;

import java.util.Iterator;
import java.util.List;

class CommentDialogUpgradeNavProcessorNode$1$1 implements NavUriFilter {
    final CommentDialogUpgradeNavProcessorNode$1 outer;
    private List<String> queryParams;

    CommentDialogUpgradeNavProcessorNode$1$1(CommentDialogUpgradeNavProcessorNode$1 _outer) {
        this.outer = _outer;
        this.queryParams = new CommentDialogUpgradeNavProcessorNode$1$1$1(this);
    }

    @Override
    public boolean queryFilter(Uri uri) {
        // An empty parameter list accepts every URI
        if (this.queryParams.size() == 0) {
            return true;
        }
        // Checked before the loop because getQueryParameter throws on opaque URIs such as
        // mailto:x.
        if (uri.isOpaque()) {
            return false;
        }
        Iterator<String> iterator = this.queryParams.iterator();

        String queryParam;
        // Succeeds on the first listed parameter that is present, even with an empty value: the
        // list [a, b] with ?b= returns true.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            queryParam = iterator.next();
        } while(uri.getQueryParameter(queryParam) == null);

        return true;
    }

    @Override
    public boolean hostFilter(String host) {
        if (host == null) {
            return true;
        } else {
            return host.equals("h5.m.shop.example");
        }
    }

    @Override
    public boolean pathFilter(String path) {
        if (path == null) {
            return true;
        } else {
            return path.equals("/comment/poplist.htm");
        }
    }

    @Override
    public boolean schemeFilter(String scheme) {
        if (scheme == null) {
            return true;
        } else {
            // Matching is exact and case-sensitive, so HTTPS fails.
            return scheme.equals("https") || scheme.equals("http") || scheme.equals("shopapp");
        }
    }
}

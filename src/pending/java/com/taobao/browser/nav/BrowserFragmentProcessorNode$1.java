/*
 * Holds the fragment node's URI filters, seeded with one filter that matches paths containing
 * /wow/a/act and carrying wh_pid.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.UriFilter;

import java.util.ArrayList;

class BrowserFragmentProcessorNode$1 extends ArrayList<UriFilter> {
    BrowserFragmentProcessorNode owner;

    BrowserFragmentProcessorNode$1(BrowserFragmentProcessorNode browserFragmentProcessorNode) {
        add(new BrowserFragmentProcessorNode$1$1(this));
    }
}

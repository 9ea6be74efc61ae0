/*
 * URI-filter list for the browser activity node; its constructor adds nothing, so it stays empty.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.UriFilter;

import java.util.ArrayList;

class BrowserActivityProcessorNode$1 extends ArrayList<UriFilter> {
    BrowserActivityProcessorNode owner;

    BrowserActivityProcessorNode$1(BrowserActivityProcessorNode node) {
    }
}

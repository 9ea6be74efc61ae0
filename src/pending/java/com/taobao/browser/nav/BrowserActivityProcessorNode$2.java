/*
 * Holds the browser activity node's component filters, seeded with one filter that matches a
 * single package and activity class.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class BrowserActivityProcessorNode$2 extends ArrayList<Companion> {
    BrowserActivityProcessorNode owner;

    BrowserActivityProcessorNode$2(BrowserActivityProcessorNode node) {
        add(new BrowserActivityComponentFilter(this));
    }
}

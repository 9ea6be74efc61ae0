/*
 * Query-key list holding the single key wh_pid, which the sibling fragment URI filter reads in its
 * query check.
 */
package com.taobao.browser.nav;

import java.util.ArrayList;

class BrowserFragmentProcessorNode$1$1$1 extends ArrayList<String> {

    final BrowserFragmentProcessorNode$1$1 owner;

    BrowserFragmentProcessorNode$1$1$1(BrowserFragmentProcessorNode$1$1 owner) {
        super();
        this.owner = owner;

        add("wh_pid");
    }
}

/*
 * Component-filter list for the fragment node; its constructor adds nothing, so it stays empty.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class BrowserFragmentProcessorNode$2 extends ArrayList<Companion> {
    BrowserFragmentProcessorNode owner;

    BrowserFragmentProcessorNode$2(BrowserFragmentProcessorNode browserFragmentProcessorNode) {
    }
}

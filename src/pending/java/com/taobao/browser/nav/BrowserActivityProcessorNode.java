/*
 * Browser activity processor node; its constructor only passes null to the base constructor.
 */
package com.taobao.browser.nav;

import com.taobao.android.nav.LostThreadCollector;

public class BrowserActivityProcessorNode extends LostThreadCollector {
    protected BrowserActivityProcessorNode() {
        super(null);
    }
}

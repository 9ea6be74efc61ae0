/*
 * Navigation node built on LostThreadCollector, passing null to its constructor.
 */
package com.taobao.performance;

import com.taobao.android.nav.LostThreadCollector;

public class HomePageNavProcessorNode extends LostThreadCollector {

    protected HomePageNavProcessorNode() {
        super(null);
    }
}

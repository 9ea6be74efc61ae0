/*
 * Navigation node built on LostThreadCollector, passing null to its constructor.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.LostThreadCollector;

public class PHANavProcessorNode extends LostThreadCollector {

    protected PHANavProcessorNode() {
        super(null);
    }
}

/*
 * Node type whose constructor passes null to the LostThreadCollector superclass constructor.
 */
package com.taobao.share.copy;

import com.taobao.android.nav.LostThreadCollector;

public class NavShareUrlBackFlowProcessorNode extends LostThreadCollector {

    protected NavShareUrlBackFlowProcessorNode() {
        super(null);
    }
}

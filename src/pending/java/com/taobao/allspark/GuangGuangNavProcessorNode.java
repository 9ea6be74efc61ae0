/*
 * Declares the node; its constructor passes null to the LostThreadCollector superclass.
 */
package com.taobao.allspark;

import com.taobao.android.nav.LostThreadCollector;

public class GuangGuangNavProcessorNode extends LostThreadCollector {

    protected GuangGuangNavProcessorNode() {
        super(null);
    }
}

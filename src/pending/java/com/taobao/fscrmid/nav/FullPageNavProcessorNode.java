/*
 * LostThreadCollector subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.fscrmid.nav;

import com.taobao.android.nav.LostThreadCollector;

public class FullPageNavProcessorNode extends LostThreadCollector {

    protected FullPageNavProcessorNode() {
        super(null);
    }
}

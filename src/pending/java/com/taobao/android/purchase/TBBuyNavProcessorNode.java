/*
 * A NavProcessorNode subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.android.purchase;

import com.taobao.android.nav.NavProcessorNode;

public class TBBuyNavProcessorNode extends NavProcessorNode {
    protected TBBuyNavProcessorNode() {
        super(null);
    }
}

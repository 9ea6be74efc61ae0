/*
 * LostThreadCollector subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.order.downgrade.list;

import com.taobao.android.nav.LostThreadCollector;

public class OrderListNavProcessorNode extends LostThreadCollector {
    protected OrderListNavProcessorNode() {
        super(null);
    }

}

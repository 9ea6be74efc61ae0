/*
 * A NavProcessorNode subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.android.tmgcontainer.router;

import com.taobao.android.nav.NavProcessorNode;

public class TMGNavProcessorNode extends NavProcessorNode {
    protected TMGNavProcessorNode() {
        super(null);
    }
}

/*
 * A NavProcessorNode subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.android.processors;

import com.taobao.android.nav.NavProcessorNode;

public class WelcomeProcessorNode extends NavProcessorNode {
    protected WelcomeProcessorNode() {
        super(null);
    }
}

/*
 * A NavProcessorNode subclass whose protected constructor passes null to its superclass.
 */
package com.taobao.android.tb3dspaceprocessor;

import com.taobao.android.nav.NavProcessorNode;

public class TaoBaoLifeProcessorNode extends NavProcessorNode {
    protected TaoBaoLifeProcessorNode() {
        super(null);
    }
}

/*
 * NavProcessorNode subclass whose protected constructor passes null to the parent constructor.
 */
package com.taobao.vividsocial.upgrade;

import com.taobao.android.nav.NavProcessorNode;

public class CommentReplyUpgradeNavProcessorNode extends NavProcessorNode {

    protected CommentReplyUpgradeNavProcessorNode() {
        super(null);
    }
}

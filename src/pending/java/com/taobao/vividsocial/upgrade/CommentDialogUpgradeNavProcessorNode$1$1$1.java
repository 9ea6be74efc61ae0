/*
 * Empty String list holding a link to the filter that owns it; its constructor adds no entries.
 */
package com.taobao.vividsocial.upgrade;

import java.util.ArrayList;

class CommentDialogUpgradeNavProcessorNode$1$1$1 extends ArrayList<String> {
    final CommentDialogUpgradeNavProcessorNode$1$1 outer;

    CommentDialogUpgradeNavProcessorNode$1$1$1(CommentDialogUpgradeNavProcessorNode$1$1 _outer) {
        this.outer = _outer;
    }
}

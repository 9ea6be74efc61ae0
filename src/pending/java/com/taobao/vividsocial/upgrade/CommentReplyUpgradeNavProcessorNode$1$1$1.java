/*
 * Empty String list holding a link to the filter that owns it; its constructor adds no entries.
 */
package com.taobao.vividsocial.upgrade;

import java.util.ArrayList;

class CommentReplyUpgradeNavProcessorNode$1$1$1 extends ArrayList<String> {
    final CommentReplyUpgradeNavProcessorNode$1$1 outer;

    CommentReplyUpgradeNavProcessorNode$1$1$1(CommentReplyUpgradeNavProcessorNode$1$1 _outer) {
        this.outer = _outer;
    }
}

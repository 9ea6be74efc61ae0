/*
 * Holds the filters for CommentReplyUpgradeNavProcessorNode; the constructor adds exactly one
 * CommentReplyUpgradeNavProcessorNode$1$1, passing this list as its outer.
 */
package com.taobao.vividsocial.upgrade;

import com.taobao.android.nav.NavUriFilter;

import java.util.ArrayList;

class CommentReplyUpgradeNavProcessorNode$1 extends ArrayList<NavUriFilter> {
    CommentReplyUpgradeNavProcessorNode outer;

    CommentReplyUpgradeNavProcessorNode$1(CommentReplyUpgradeNavProcessorNode _outer) {
        this.add(new CommentReplyUpgradeNavProcessorNode$1$1(this));
    }
}

/*
 * Holds the filters for CommentDialogUpgradeNavProcessorNode; the constructor adds exactly one
 * CommentDialogUpgradeNavProcessorNode$1$1, passing this list as its outer.
 */
package com.taobao.vividsocial.upgrade;

import com.taobao.android.nav.NavUriFilter;

import java.util.ArrayList;

class CommentDialogUpgradeNavProcessorNode$1 extends ArrayList<NavUriFilter> {
    CommentDialogUpgradeNavProcessorNode outer;

    CommentDialogUpgradeNavProcessorNode$1(CommentDialogUpgradeNavProcessorNode _outer) {
        this.add(new CommentDialogUpgradeNavProcessorNode$1$1(this));
    }
}

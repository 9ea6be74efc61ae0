/*
 * List of NavIntentFilter entries whose constructor adds nothing, so it holds no intent filters.
 */
package com.taobao.vividsocial.upgrade;

import com.taobao.android.nav.NavIntentFilter;

import java.util.ArrayList;

class CommentDialogUpgradeNavProcessorNode$2 extends ArrayList<NavIntentFilter> {
    CommentDialogUpgradeNavProcessorNode outer;

    CommentDialogUpgradeNavProcessorNode$2(CommentDialogUpgradeNavProcessorNode _outer) {
    }
}

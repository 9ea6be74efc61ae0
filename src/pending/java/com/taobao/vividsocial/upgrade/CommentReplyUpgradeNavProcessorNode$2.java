/*
 * List of NavIntentFilter entries whose constructor adds nothing, leaving it empty.
 */
package com.taobao.vividsocial.upgrade;

import com.taobao.android.nav.NavIntentFilter;

import java.util.ArrayList;

class CommentReplyUpgradeNavProcessorNode$2 extends ArrayList<NavIntentFilter> {
    CommentReplyUpgradeNavProcessorNode outer;

    CommentReplyUpgradeNavProcessorNode$2(CommentReplyUpgradeNavProcessorNode _outer) {
    }
}

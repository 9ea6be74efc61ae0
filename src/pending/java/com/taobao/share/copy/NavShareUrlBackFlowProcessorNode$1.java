/*
 * A one-element list holding the share-link filter, which matches on the ut_sk query key and
 * accepts any scheme, host and path.
 */
package com.taobao.share.copy;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class NavShareUrlBackFlowProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    NavShareUrlBackFlowProcessorNode outer;

    NavShareUrlBackFlowProcessorNode$1(NavShareUrlBackFlowProcessorNode navShareUrlBackFlowProcessorNode) {
        add(new NavShareUrlBackFlowProcessorNode$1$1(this));
    }
}

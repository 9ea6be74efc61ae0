/*
 * Filter list for the full-page node, holding one filter object that matches a single page URL.
 */
package com.taobao.fscrmid.nav;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class FullPageNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    FullPageNavProcessorNode owner;

    FullPageNavProcessorNode$1(FullPageNavProcessorNode owner) {
        add(new FullPageNavProcessorNode$1$1(this));
    }
}

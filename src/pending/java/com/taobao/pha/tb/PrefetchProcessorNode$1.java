/*
 * Builds a list of URI filters holding one entry, the accept-all filter for prefetch navigation.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class PrefetchProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    PrefetchProcessorNode outer;

    PrefetchProcessorNode$1(PrefetchProcessorNode node) {
        this.add(new PrefetchProcessorNode$1$1(this));
    }
}

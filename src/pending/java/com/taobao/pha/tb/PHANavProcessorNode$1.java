/*
 * Builds a list of URI filters holding one entry, the filter that checks for the PHA query keys.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class PHANavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    PHANavProcessorNode outer;

    PHANavProcessorNode$1(PHANavProcessorNode node) {
        this.add(new PHANavProcessorNode$1$1(this));
    }
}

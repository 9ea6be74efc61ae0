/*
 * A list holding one URI filter that checks host and path, built in the constructor with this list
 * as its owner.
 */
package com.taobao.android.tb3dspaceprocessor;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class TaoBaoLifeProcessorNode$1 extends ArrayList<BigAttachmentUploader> {

    TaoBaoLifeProcessorNode owner;

    TaoBaoLifeProcessorNode$1(TaoBaoLifeProcessorNode owner) {
        add(new TaoBaoLifeProcessorNode$1$1(this));
    }
}

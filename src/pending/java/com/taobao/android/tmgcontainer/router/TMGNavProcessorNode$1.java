/*
 * A list holding one URI filter that checks scheme and query, built in the constructor with this
 * list as its owner.
 */
package com.taobao.android.tmgcontainer.router;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class TMGNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {

    TMGNavProcessorNode owner;

    TMGNavProcessorNode$1(TMGNavProcessorNode owner) {
        add(new TMGNavProcessorNode$1$1(this));
    }
}

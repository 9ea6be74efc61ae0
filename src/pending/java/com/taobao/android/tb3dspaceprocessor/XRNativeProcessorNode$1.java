/*
 * A list holding one URI filter that checks query names, built in the constructor with this list
 * as its owner.
 */
package com.taobao.android.tb3dspaceprocessor;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class XRNativeProcessorNode$1 extends ArrayList<BigAttachmentUploader> {

    XRNativeProcessorNode owner;

    XRNativeProcessorNode$1(XRNativeProcessorNode owner) {
        add(new XRNativeProcessorNode$1$1(this));
    }
}

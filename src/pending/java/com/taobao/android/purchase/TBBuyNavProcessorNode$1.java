/*
 * A list of URI filters that its constructor leaves empty, so it holds no BigAttachmentUploader.
 */
package com.taobao.android.purchase;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class TBBuyNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {

    TBBuyNavProcessorNode owner;

    TBBuyNavProcessorNode$1(TBBuyNavProcessorNode owner) {
    }
}

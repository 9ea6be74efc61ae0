/*
 * Filter list for the bubble node, holding one host-excluding filter object that is created in the
 * constructor.
 */
package com.taobao.family.globalbubble;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class NavFamilyBubbleProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    NavFamilyBubbleProcessorNode owner;

    NavFamilyBubbleProcessorNode$1(NavFamilyBubbleProcessorNode owner) {
        add(new NavFamilyBubbleProcessorNode$1$1(this));
    }
}

/*
 * A list holding one accept-everything URI filter, built in the constructor with this list passed
 * as its owner.
 */
package com.taobao.android.processors;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class WelcomeProcessorNode$1 extends ArrayList<BigAttachmentUploader> {

    WelcomeProcessorNode owner;

    WelcomeProcessorNode$1(WelcomeProcessorNode owner) {
        add(new WelcomeProcessorNode$1$1(this));
    }
}

/*
 * Builds a list of URI filters holding one entry, the accept-all filter for H5 navigation.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class H5NavProcessNode$1 extends ArrayList<BigAttachmentUploader> {
    H5NavProcessNode outer;

    H5NavProcessNode$1(H5NavProcessNode node) {
        this.add(new H5NavProcessNode$1$1(this));
    }
}

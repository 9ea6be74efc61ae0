/*
 * Builds a list of URI filters for the home-page node holding exactly one entry, the filter that
 * checks scheme, host, path and query.
 */
package com.taobao.performance;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class HomePageNavProcessorNode$1 extends ArrayList<BigAttachmentUploader> {
    HomePageNavProcessorNode outer;

    HomePageNavProcessorNode$1(HomePageNavProcessorNode node) {
        this.add(new HomePageNavProcessorNode$1$1(this));
    }
}

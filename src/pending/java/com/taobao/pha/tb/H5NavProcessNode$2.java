/*
 * An empty list of Companion entries; its constructor adds nothing.
 */
package com.taobao.pha.tb;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class H5NavProcessNode$2 extends ArrayList<Companion> {
    H5NavProcessNode outer;

    H5NavProcessNode$2(H5NavProcessNode node) {
    }
}

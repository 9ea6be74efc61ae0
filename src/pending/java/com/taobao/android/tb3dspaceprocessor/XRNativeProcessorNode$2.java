/*
 * A list of Companion filters that its constructor leaves empty, so it holds no entries.
 */
package com.taobao.android.tb3dspaceprocessor;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class XRNativeProcessorNode$2 extends ArrayList<Companion> {

    XRNativeProcessorNode owner;

    XRNativeProcessorNode$2(XRNativeProcessorNode owner) {
    }
}

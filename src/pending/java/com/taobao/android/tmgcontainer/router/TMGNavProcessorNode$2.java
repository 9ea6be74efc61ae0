/*
 * A list of Companion filters that its constructor leaves empty, so it holds nothing.
 */
package com.taobao.android.tmgcontainer.router;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class TMGNavProcessorNode$2 extends ArrayList<Companion> {

    TMGNavProcessorNode owner;

    TMGNavProcessorNode$2(TMGNavProcessorNode owner) {
    }
}

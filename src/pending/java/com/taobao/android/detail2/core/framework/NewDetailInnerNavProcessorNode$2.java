/*
 * Holds a list of Companion entries; its constructor adds nothing, so the list starts empty.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

/*package*/  class NewDetailInnerNavProcessorNode$2 extends ArrayList<Companion> {
    NewDetailInnerNavProcessorNode owner;

    NewDetailInnerNavProcessorNode$2(NewDetailInnerNavProcessorNode owner) {

    }
}

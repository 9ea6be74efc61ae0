/*
 * Holds a list of Companion entries; the constructor adds none, so it starts empty.
 */
package com.taobao.android.detail2.core.framework;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

/*package*/  class NewDetailShareNavProcessorNode$2 extends ArrayList<Companion> {
    NewDetailShareNavProcessorNode owner;

    NewDetailShareNavProcessorNode$2(NewDetailShareNavProcessorNode owner) {

    }
}

/*
 * A list of Companion filters that its constructor leaves empty, so it holds nothing.
 */
package com.taobao.android.processors;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class WelcomeProcessorNode$2 extends ArrayList<Companion> {

    WelcomeProcessorNode owner;

    WelcomeProcessorNode$2(WelcomeProcessorNode owner) {
    }
}

/*
 * Holds Companion entries for the node; it starts empty and the constructor adds none.
 */
package com.taobao.allspark;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class GuangGuangNavProcessorNode$2 extends ArrayList<Companion>
{

    GuangGuangNavProcessorNode$2(GuangGuangNavProcessorNode node)
    {
        super();
    }
}

/*
 * A Companion filter on an intent component: packageFilter and classFilter each accept null or one
 * fixed name, compared with the case-sensitive String.equals, and reject any other value.
 */
package com.taobao.android.purchase;

import com.taobao.android.nav.Companion;

class ComponentFilter implements Companion {

    final TBBuyNavProcessorNode$2 owner;

    @Override
    public boolean packageFilter(String packageName) {
        if (packageName == null) return true;
        return packageName.equals("com.taobao.taobao");
    }

    @Override
    public boolean classFilter(String className) {
        if (className == null) return true;
        return className.equals("com.taobao.android.purchase.TBPurchaseActivity");
    }

    ComponentFilter(TBBuyNavProcessorNode$2 owner) {
        this.owner = owner;
    }
}

/*
 * Inherits every tag operation unchanged from BaseTagApiImpl, adding only a protected constructor.
 */
package eas.api;

import com.alibaba.alimei.sdk.api.impl.BaseTagApiImpl;

public class EasTagApiImpl extends BaseTagApiImpl {

    protected EasTagApiImpl() {
        super(null);
    }
}

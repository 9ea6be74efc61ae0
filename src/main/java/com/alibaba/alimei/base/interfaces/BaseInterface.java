/*
 * Base for factory-built services: the hasImpl flag, true by default, separates a real
 * implementation from an empty one, and hasImpl and isEmpty report it in opposite senses.
 */
package com.alibaba.alimei.base.interfaces;

import android.app.Application;

public abstract class BaseInterface {

    private boolean hasImpl;

    public BaseInterface() {
        this(true);
    }

    public BaseInterface(boolean hasImpl) {
        this.hasImpl = hasImpl;
    }

    public void onApplicationCreate() {
    }

    public abstract void init(Application application);

    public boolean hasImpl() {
        return !isEmpty();
    }

    public boolean isEmpty() {
        return !hasImpl;
    }

    /**
     * Package-private, so only classes in this package can change the flag after construction.
     */
    void setHasImpl(boolean hasImpl) {
        this.hasImpl = hasImpl;
    }
}

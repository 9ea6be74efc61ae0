package com.alibaba.cloudmail.activity;

import android.support.v4.app.Fragment;

/**
 * 
 * the interface for activities that fragments are installed into and uninstalled from
 */
public interface FragmentInstallable {
    /**
     * EmailActivity passes both calls straight to its UI controller.
     */
    public abstract void installFragment(Fragment fragment);
    public abstract void uninstallFragment(Fragment fragment);
}

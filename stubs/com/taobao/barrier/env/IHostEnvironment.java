/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree:
 * what the host device offers, asked by each barrier before it is registered (HostEnvImpl).
 */
package com.taobao.barrier.env;

import android.content.Context;

public interface IHostEnvironment {

    boolean isDexposedSupported(Context context);

    boolean isDalvikVm();

    boolean isArtVm();
}

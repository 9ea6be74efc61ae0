/*
 * Answers IHostEnvironment queries by delegating to DexposedUtil's cached device check and VM
 * probes. The context argument is not used.
 */
package com.taobao.barrier.env;

import android.content.Context;

public class HostEnvImpl implements IHostEnvironment {

    @Override
    public boolean isDexposedSupported(Context context) {
        return DexposedUtil.isDeviceSupport();
    }

    @Override
    public boolean isDalvikVm() {
        return DexposedUtil.isDalvikMode();
    }

    @Override
    public boolean isArtVm() {
        return DexposedUtil.isARTMode();
    }


}

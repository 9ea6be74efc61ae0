/*
 * Supplies an event-statistics object through the ArtifactFetcher contract. init creates a
 * UTStatisticsImpl and stores it as an EventListener, and getArtifact returns that same instance.
 * Before init it returns null.
 */
package com.alibaba.alimei.base.statics;

import android.content.Context;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.control.EventListener;

public class UTStatisticsFetcher implements ArtifactFetcher {
    private static transient IpChange $ipChange;
    private EventListener statistics;

    @Override // com.alibaba.alimei.base.lifecycle.ArtifactFetcher
    public Object getArtifact() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-314214663")) {
            return ipChange.ipc$dispatch("-314214663", new Object[]{this});
        }
        return this.statistics;
    }

    @Override // com.alibaba.alimei.base.lifecycle.ArtifactFetcher
    public void init(Context context) {
        IpChange ipChange = $ipChange;
        // If a supported $ipChange takes this call, the field is not assigned on this path, so
        // getArtifact keeps returning whatever was set before.
        if (AndroidInstantRuntime.support(ipChange, "1170371119")) {
            ipChange.ipc$dispatch("1170371119", new Object[]{this, context});
        } else {
            this.statistics = new app.statistics.UTStatisticsImpl();
        }
    }
}

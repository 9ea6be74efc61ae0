/*
 * Supplies a statistics object through the ArtifactFetcher contract. init builds a
 * MotuStatisticsImpl and keeps it as a StatsListener, and getArtifact hands back that stored
 * instance. getArtifact therefore returns null until init has run.
 */
package com.alibaba.alimei.base.statics;

import android.content.Context;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.control.StatsListener;

public class MotuStatisticsFetcher implements ArtifactFetcher {
    private static transient IpChange $ipChange;
    private StatsListener statistics;

    @Override // com.alibaba.alimei.base.lifecycle.ArtifactFetcher
    public Object getArtifact() {
        IpChange ipChange = $ipChange;
        // When AndroidInstantRuntime supports the static $ipChange for this key, ipc$dispatch
        // takes the call and its result is returned instead of the field.
        if (AndroidInstantRuntime.support(ipChange, "1234417821")) {
            return ipChange.ipc$dispatch("1234417821", new Object[]{this});
        }
        return this.statistics;
    }

    @Override // com.alibaba.alimei.base.lifecycle.ArtifactFetcher
    public void init(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1933337867")) {
            ipChange.ipc$dispatch("1933337867", new Object[]{this, context});
        } else {
            this.statistics = new app.statistics.MotuStatisticsImpl();
        }
    }
}

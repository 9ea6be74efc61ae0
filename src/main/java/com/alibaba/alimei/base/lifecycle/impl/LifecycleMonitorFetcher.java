/*
 * Creates a LifecycleMonitorImpl from the context passed to init and returns it from getArtifact,
 * which gives null until init has run.
 */
package com.alibaba.alimei.base.lifecycle.impl;

import android.content.Context;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;

public class LifecycleMonitorFetcher implements ArtifactFetcher {

    private LifecycleMonitorImpl monitor;

    @Override
    public Object getArtifact() {
        return monitor;
    }

    @Override
    public void init(Context context) {
        monitor = new LifecycleMonitorImpl(context);
    }
}

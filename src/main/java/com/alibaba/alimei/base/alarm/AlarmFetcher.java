/*
 * Supplies an AlarmForwarder as an AlarmListener artifact; getArtifact returns null until init
 * runs, and each init call replaces the stored instance.
 */
package com.alibaba.alimei.base.alarm;

import android.content.Context;

import alarm.AlarmForwarder;
import alarm2.AlarmListener;
import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;

public class AlarmFetcher implements ArtifactFetcher {

    private AlarmListener artifact;

    @Override
    public Object getArtifact() {
        return artifact;
    }

    @Override
    public void init(Context context) {
        artifact = new AlarmForwarder();
    }

}

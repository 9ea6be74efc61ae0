/*
 * Supplies an InjectService as an artifact; getArtifact returns null until init runs, and each
 * init call replaces the stored instance.
 */
package com.alibaba.alimei.base.inject;

import android.content.Context;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;

import app.inject.InjectService;

public class BaseInjectServiceFetcher implements ArtifactFetcher {

    private InjectService artifact;

    @Override
    public Object getArtifact() {
        return artifact;
    }

    @Override
    public void init(Context context) {
        artifact = new InjectService();
    }

}

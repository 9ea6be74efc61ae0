package com.alibaba.alimei.base.lifecycle;

import android.content.Context;

/**
 * Makes one named artifact of app.context2.ArtifactRegistry: the registry creates the fetcher from
 * the manifest's meta-data, calls init once, then hands out getArtifact().
 */
public interface ArtifactFetcher {

    Object getArtifact();

    void init(Context context);
}

/*
 * Supplies a DefaultLogger as a LogSink artifact; init creates it, and getArtifact returns null if
 * called before init.
 */
package com.alibaba.alimei.base.log;

import android.content.Context;

import com.alibaba.alimei.base.lifecycle.ArtifactFetcher;

import app.log2.LogSink;

import logger.DefaultLogger;

public class BaseLoggerFetcher implements ArtifactFetcher {

    private LogSink logger;

    @Override
    public Object getArtifact() {
        return logger;
    }

    @Override
    public void init(Context context) {
        logger = new DefaultLogger();
    }
}

package com.alibaba.alimei.noteinterface.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.big.BigBundles;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.library.AliMailNoteInterface;

import app.account.api.FrameworkFacade;

/**
 * Note module entry point. init hands the notes' almbig.db configuration (BigBundles) to the
 * framework, and navigation only opens NoteActivity.
 */
public class NoteInterfaceImpl extends AliMailNoteInterface {
    @Override
    public void init(Application application) {
        FrameworkFacade.addConfigSource(BigBundles.getInstance());
    }

    @Override
    public void nav2NoteActivity(Context context) {
        NoteActivity.start(context);
    }
}

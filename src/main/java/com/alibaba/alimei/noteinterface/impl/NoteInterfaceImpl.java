/*
 * Implements the note interface: init does nothing, and navigation opens NoteActivity through its
 * start method.
 */
package com.alibaba.alimei.noteinterface.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.library.AliMailNoteInterface;

public class NoteInterfaceImpl extends AliMailNoteInterface {
    @Override
    public void init(Application application) {
    }

    @Override
    public void nav2NoteActivity(Context context) {
        NoteActivity.start(context);
    }
}

package com.alibaba.alimei.noteinterface.impl.activity.base;

import com.alibaba.mail.base.activity.base.BaseActivity;

public class NoteBaseActivity extends BaseActivity {

    /**
     * Every note screen sets its back button, title and actions on the activity's bar (the
     * editor's fragment through the activity's bar too), so each one shows it.
     */
    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}

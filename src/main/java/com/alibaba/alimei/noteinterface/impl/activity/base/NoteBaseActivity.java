package com.alibaba.alimei.noteinterface.impl.activity.base;

import com.alibaba.mail.base.activity.base.BaseActivity;

public class NoteBaseActivity extends BaseActivity {


}

/*
 * Turns a shortcut launch into one navigation and then closes. Only VIEW intents are accepted. The
 * integer extra action_key selects the compose-mail page for 58 or the new-calendar-event page for
 * 61. The activity finishes in every case, so it never stays on screen.
 */
package com.alibaba.alimei.lanucher.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity;
import com.yalantis.ucrop.R;

public class ShortcutActivity extends ContainerDelegateActivity {

    private int actionCode;

    private boolean parseIntent() {
        Intent intent = getIntent();
        if(!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return false;
        }
        // An absent extra gives -1, which matches neither action, so nothing opens.
        actionCode = intent.getIntExtra("action_key", -1);
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_container);
        if(!parseIntent()) {
            finish();
            return;
        }
        if(58 == actionCode) {
            openComposeMail();
        } else if (61 == actionCode) {
            openCalendarEvent();
        }
        // Reached for unknown codes as well, so the activity closes even when no page was opened.
        finish();
    }

    private void openCalendarEvent() {
        AliMailCalendarInterface.getInteraceImpl().nav2NewEventPage(this);
    }

    private void openComposeMail() {
        AliMailInterface.getInterfaceImpl().nav2WriteMail(this);
    }
}

/*
 * Shows the details of one calendar event. onCreate inflates the layout and reads the event id,
 * begin and end times and system flag from the Intent; with a usable id it adds an
 * EventInfoFragment built from those values. An id of -1, whether missing or passed explicitly,
 * shows an invalid-event toast and finishes the activity before any fragment is added. Slide
 * checks are delegated to that fragment once it exists, and back navigation plays a slide-out
 * transition.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.ui.calendar.library.fragment.EventInfoFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;

import calendar.data.IdRes;
import calendar.data.LayoutRes;
import calendar.data.ResourceIds;
import calendar.data.StyleableResIds;

public class EventInfoActivity extends BaseCalendarActivity {
    private static transient IpChange $ipChange;
    /**
     * -1 means no event; readIntent rejects it.
     */
    private long eventId = -1;

    private long beginTime;
    private long endTime;
    private boolean systemEvent;

    private EventInfoFragment fragment;

    /**
     * Returns false only when eventId is still -1 after reading. A null Intent leaves the fields
     * at their initial values, so that case fails too.
     */
    private boolean readIntent() {
        if(AndroidInstantRuntime.support($ipChange,"-1220794287"))
         {return (boolean)$ipChange.ipc$dispatch("-1220794287",new Object[]{this});}
        Intent intent = getIntent();
        if (intent != null) {
            // Missing times default to 0 and are handed to the fragment without further checks.
            beginTime = intent.getLongExtra("beginTime", 0);
            endTime = intent.getLongExtra("endTime", 0);
            eventId = intent.getLongExtra("eventId", -1);
            systemEvent = intent.getBooleanExtra("isSystem", false);
        }

        if (eventId == -1) {
            ToastUtils2.showShortToast(this, ResourceIds.invalidEventHint);
            return false;
        }

        return true;
    }

    private void showFragment() {
        if(AndroidInstantRuntime.support($ipChange,"1811561191"))
         { $ipChange.ipc$dispatch("1811561191",new Object[]{this});return;}
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = EventInfoFragment.newInstance(eventId, beginTime, endTime, systemEvent);
        ft.replace(IdRes.eventInfoContainer, fragment);
        ft.commit();
    }

    @Override
    public boolean canSlide(float x, float y) {
        if(AndroidInstantRuntime.support($ipChange,"1794312842"))
         {return (boolean)$ipChange.ipc$dispatch("1794312842",new Object[]{this,x,y});}
        // The fragment is null when readIntent failed, and then the base class decides.
        if (fragment != null) {
            return fragment.canSlide(x, y);
        }
        return super.canSlide(x, y);
    }

    @Override
    public void onBackPressed() {
        if(AndroidInstantRuntime.support($ipChange,"-528340121"))
         { $ipChange.ipc$dispatch("-528340121",new Object[]{this});return;}
        // If super.onBackPressed throws, the exception is caught and finish closes the activity
        // without the custom transition.
        try {
            super.onBackPressed();
            overridePendingTransition(StyleableResIds.animStay, StyleableResIds.animSlideOut);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AndroidInstantRuntime.support($ipChange,"-188702840"))
         { $ipChange.ipc$dispatch("-188702840",new Object[]{this,savedInstanceState});return;}
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityEventInfo);
        if (!readIntent()) {
            finish();
            return;
        }

        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(AndroidInstantRuntime.support($ipChange,"-428471901"))
         { $ipChange.ipc$dispatch("-428471901",new Object[]{this,intent});return;}
        // Only the stored Intent is replaced. Nothing here re-reads it or rebuilds the fragment,
        // so the event already shown stays on screen.
        setIntent(intent);
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}

/*
 * Hosts the event editing screen. onCreate inflates the layout, copies the launching Intent's
 * extras, then puts either an EditEventFragment or a NewEventFragment into the container. The
 * choice rests on the boolean extra "extra_new_create", and the same extras become the fragment's
 * arguments. Activity results are handed on to that fragment, and the soft keyboard is hidden when
 * the screen is destroyed. Each method first asks AndroidInstantRuntime whether $ipChange supports
 * its key; if it does, the call goes to ipc$dispatch and the method's own body is skipped.
 */
package com.alibaba.alimei.ui.calendar.library.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.ui.calendar.library.fragment.AbsEditEventFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.EditEventFragment;
import com.alibaba.alimei.ui.calendar.library.fragment.NewEventFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.KeyboardUtils;

import calendar.data.IdRes;
import calendar.data.LayoutRes;

public class EditEventActivity extends BaseActivity {
    private static transient IpChange $ipChange;
    private AbsEditEventFragment fragment;
    /**
     * Extras of the launching Intent. This is null when the Intent carried none, and it is passed
     * unchanged to the fragment.
     */
    private Bundle arguments;

    private void readArguments() {
        if(AndroidInstantRuntime.support($ipChange,"1679554290"))
         { $ipChange.ipc$dispatch("1679554290",new Object[]{this});return;}
        // getExtras returns null for an Intent without extras, and showFragment treats that as
        // creating a new event.
        arguments = getIntent().getExtras();
    }

    private void showFragment() {
        if(AndroidInstantRuntime.support($ipChange,"-1417095126"))
         { $ipChange.ipc$dispatch("-1417095126",new Object[]{this});return;}
        // With extras {extra_new_create=false}, or extras lacking the key (getBoolean defaults to
        // false), the screen edits an event. Null extras, or the flag set to true, open the
        // new-event fragment.
        if (arguments != null && !arguments.getBoolean("extra_new_create")) {
            fragment = new EditEventFragment();
        } else {
            fragment = new NewEventFragment();
        }
        // In the new-event case this bundle may be null.
        fragment.setArguments(arguments);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment already sits in editEventContainer, so only the one
        // just built stays in the container.
        ft.replace(IdRes.editEventContainer, fragment);
        ft.show(fragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(AndroidInstantRuntime.support($ipChange,"1558242705"))
         { $ipChange.ipc$dispatch("1558242705",new Object[]{this,requestCode,resultCode,data});return;}
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment field stays null until showFragment has run, hence the check before
        // forwarding.
        if (fragment != null) {
            fragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if(AndroidInstantRuntime.support($ipChange,"-566258736"))
         { $ipChange.ipc$dispatch("-566258736",new Object[]{this,savedInstanceState});return;}
        super.onCreate(savedInstanceState);
        // The layout must be set before showFragment, whose transaction targets a view id inside
        // it. readArguments must come first because showFragment reads the arguments field.
        setContentView(LayoutRes.activityEditEvent);
        readArguments();
        showFragment();
    }

    @Override
    public boolean canSlide(float x, float y) {
        if(AndroidInstantRuntime.support($ipChange,"-957555390"))
         {return (boolean)$ipChange.ipc$dispatch("-957555390",new Object[]{this,x,y});}
        // Answers false for every touch point.
        return false;
    }

    @Override
    protected boolean isFixedOrientation() {
        if(AndroidInstantRuntime.support($ipChange,"-1818264867"))
         {return (boolean)$ipChange.ipc$dispatch("-1818264867",new Object[]{this});}
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        if(AndroidInstantRuntime.support($ipChange,"561764063"))
         {return (boolean)$ipChange.ipc$dispatch("561764063",new Object[]{this});}
        return true;
    }

    @Override
    protected void onDestroy() {
        if(AndroidInstantRuntime.support($ipChange,"358998288"))
         { $ipChange.ipc$dispatch("358998288",new Object[]{this});return;}
        super.onDestroy();
        // Hides any soft keyboard left open by the editing fields as the screen goes away.
        KeyboardUtils.hideKeyboard(this);
    }
}

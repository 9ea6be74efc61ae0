/*
 * Runs contact search. The activity builds its own action bar with an input field inside
 * actionBarContainer, and passes every text change to a ContactSearchFragment. That fragment
 * receives the launching intent's extras as its arguments. The right-hand cancel button shows only
 * while the input is non-empty. Pressing it clears the input, which fires the watcher again with
 * an empty keyword. onInitView must have stored actionBarContainer before initActionBar adds the
 * bar to it, and the watcher attached there is detached in onDestroy.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactSearchFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import app.contact.callback.DefaultSettings;

public class ContactSearchActivity extends ContactBaseActivity {
    private static transient IpChange $ipChange;
    /**
     * Looked up in onInitView. initActionBar inserts the action bar view at index 0 of it.
     */
    private ViewGroup actionBarContainer;
    private ContactSearchFragment searchFragment;
    /**
     * Watches the search input. Only onTextChanged acts; beforeTextChanged and afterTextChanged do
     * nothing beyond the hook check.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private static transient IpChange $ipChange;

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1028177501")) {
                ipChange.ipc$dispatch("1028177501", new Object[]{this, charSequence, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)});
            }
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-572380803")) {
                ipChange.ipc$dispatch("-572380803", new Object[]{this, charSequence, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3)});
            } else if (!ViewUtils2.isActivityFinished(ContactSearchActivity.this)) {
                boolean isEmpty = TextUtils.isEmpty(charSequence);
                // For example, typing "a" shows the cancel button and searches for "a". Deleting
                // back to "" hides the button and searches for "".
                ContactSearchActivity.this.showRightButton(!isEmpty);
                ContactSearchActivity.this.updateSearchKeyword(charSequence.toString());
            }
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-190409306")) {
                ipChange.ipc$dispatch("-190409306", new Object[]{this, editable});
            }
        }
    };


    @Override // com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity
    protected ContactBaseFragment createContentFragment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "618798352")) {
            return (ContactBaseFragment) ipChange.ipc$dispatch("618798352", new Object[]{this});
        }
        // The fragment is created once. Later calls return the same instance, so
        // updateSearchKeyword and result forwarding reach that instance.
        if (this.searchFragment == null) {
            this.searchFragment = new ContactSearchFragment();
            Bundle bundle = new Bundle();
            // With no intent or no extras, the fragment gets an empty, non-null Bundle.
            if (!(getIntent() == null || getIntent().getExtras() == null)) {
                bundle.putAll(getIntent().getExtras());
            }
            this.searchFragment.setArguments(bundle);
        }
        return this.searchFragment;
    }


    private void updateSearchKeyword(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "939860527")) {
            ipChange.ipc$dispatch("939860527", new Object[]{this, str});
        } else if (this.searchFragment != null) {
            this.searchFragment.onSearchTextChanged(str);
        }
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onRightClick(View view) {
        // Clearing the input triggers inputWatcher.onTextChanged with empty text, which hides this
        // button and sends "" to the fragment.
        setInputText("");
    }

    @Override
    protected void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-514873424")) {
            ipChange.ipc$dispatch("-514873424", new Object[]{this});
            return;
        }
        // isEnableActionBar returns false, and this method builds the bar itself from
        // DefaultSettings and places it in actionBarContainer.
        setActionBar(new DefaultSettings());
        View actionBarView = getActionBarView();
        this.actionBarContainer.addView(actionBarView, 0);
        // selectMode comes from the base class. In select mode the left button reads cancel
        // instead of back.
        setLeftButton(selectMode ? StringResIds.cancel : StringResIds.back);
        setRightButton(StringResIds.cancel);
        setInputHint(StringResIds.searchHint);
        // The button is hidden at first because the input starts empty. The watcher shows it once
        // text is entered.
        showRightButton(false);
        setLeftClickListener(view -> onBackClick(view));
        setRightClickListener(view -> onRightClick(view));
        addInputWatchListener(this.inputWatcher);
        // Focuses the input so searching can start straight away.
        getBaseActionBar().getInputField().requestFocus();
    }

    @Override

    protected boolean isEnableActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1670681201")) {
            return ((Boolean) ipChange.ipc$dispatch("1670681201", new Object[]{this})).booleanValue();
        }
        return false;
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-210636225")) {
            ipChange.ipc$dispatch("-210636225", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        ContactSearchFragment contactSearchFragment = this.searchFragment;
        if (contactSearchFragment != null) {
            contactSearchFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override

    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1395936930")) {
            ipChange.ipc$dispatch("1395936930", new Object[]{this});
            return;
        }
        super.onDestroy();
        // Detaches the watcher attached in initActionBar, so each add is paired with a remove.
        removeInputWatchListener(this.inputWatcher);
    }

    @Override

    protected void onInitView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-212589831")) {
            ipChange.ipc$dispatch("-212589831", new Object[]{this});
            return;
        }
        // Must run before initActionBar, which adds the action bar view to this container.
        this.actionBarContainer = (ViewGroup) retrieveView(ContactIds.actionBarContainer);
    }

    @Override

    protected int getLayoutResId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "810925253")) {
            return ((Integer) ipChange.ipc$dispatch("810925253", new Object[]{this})).intValue();
        }
        // The search layout supplies the actionBarContainer view that onInitView looks up.
        return ContactLayouts.searchActivity;
    }
}

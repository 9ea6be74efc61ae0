/*
 * Hosts the contact picker fragment under the account title bar: onCreate registers the page,
 * inflates the layout that declares the fragment and keeps a reference to it. The title bar's next
 * action asks that fragment to return the selected addresses.
 */
package com.alibaba.cloudmail.activity;

import android.os.Bundle;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;

public class ContactsPickerActivity extends AccountTitleBarBaseActivity
{
    private ContactsPickerFragment pickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        createPage(ContactsPickerActivity.class.getSimpleName());
        setContentView(R.layout.contact_picker);
        bindTitleBar();
        
        pickerFragment = (ContactsPickerFragment)this.getSupportFragmentManager().
        		findFragmentById(R.id.contact_picker_fragment);
    }

    @Override
    public final void onNextClick()
    {
        // when click the next button in the titlebar , return the selected
        // email address
    	pickerFragment.returnSelectedAddresses();
    }

}

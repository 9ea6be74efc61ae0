/*
 * A LinearLayout holding a display name, set through setDisplayName, and a count read through
 * getCount, which starts at 0.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ContactDetailItemView extends LinearLayout {

    private String displayName;

    private int count;

    public ContactDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public int getCount() {

        return count;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

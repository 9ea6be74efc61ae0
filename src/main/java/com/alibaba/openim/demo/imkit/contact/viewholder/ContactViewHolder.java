package com.alibaba.openim.demo.imkit.contact.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.imkit.base.ViewHolder;

/**
 * A contact row: the name and the check box used when picking members for a new chat.
 */
public class ContactViewHolder extends ViewHolder {
    public TextView nameView;
    public CheckBox checkBox;

    @Override
    protected void initView(View view) {
        nameView = (TextView) view.findViewById(R.id.contact_name);
        checkBox = (CheckBox) view.findViewById(R.id.contact_check);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_contact_item;
    }
}

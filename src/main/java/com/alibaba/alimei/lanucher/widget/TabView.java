package com.alibaba.alimei.lanucher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

import tab.TabItem;

/**
 * One tab of the wide main screen's tab column: the tab's icon (selected or not), its label and a
 * mask text over the icon.
 */
public class TabView extends FrameLayout {

    private final TextView unselectView;
    private final TextView selectView;
    private final TextView maskView;
    private final TextView descView;
    private TabItem data;
    private boolean select;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.alm_home_tab, this);
        unselectView = findViewById(R.id.unselect);
        selectView = findViewById(R.id.select);
        maskView = findViewById(R.id.mask);
        descView = findViewById(R.id.desc_view);
    }

    public TabItem getData() {
        return data;
    }

    public void setData(TabItem data) {
        this.data = data;
        if (data != null) {
            unselectView.setText(data.getUnselectIcon());
            selectView.setText(data.getSelectIcon());
            descView.setText(data.getLabel());
        }
    }

    public void setMaskText(String text) {
        maskView.setText(text);
    }

    public boolean isSelect() {
        return select;
    }

    /** The selected icon shows instead of the plain one. */
    public void setSelect(boolean select) {
        this.select = select;
        setSelected(select);
        selectView.setAlpha(select ? 1f : 0f);
        unselectView.setAlpha(select ? 0f : 1f);
    }
}

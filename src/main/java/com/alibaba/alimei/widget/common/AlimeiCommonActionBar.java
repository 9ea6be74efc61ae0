/*
 * A reusable title bar that inflates a fixed layout of a left icon, a title text and a right icon
 * into this LinearLayout. Callers change each part through thin setters that pass straight to the
 * child views. The getters hand out the children themselves for anything the setters do not cover.
 */
package com.alibaba.alimei.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.lib.res.R;

public class AlimeiCommonActionBar extends LinearLayout {

    private ImageView leftIcon;

    private TextView actionBarTitle;

    private ImageView rightIcon;

    public AlimeiCommonActionBar(Context context) {
        super(context);
        initViews();
    }

    public AlimeiCommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public AlimeiCommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this, so the three child fields are set before any setter can run.
     * Inflating with attachToRoot true adds the layout's children under this view, which is why
     * findViewById on this finds them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.alm_widget_action_bar, this, true);
        leftIcon = (ImageView)this.findViewById(R.id.leftIcon);
        actionBarTitle = (TextView)this.findViewById(R.id.actionBarTitle);
        rightIcon = (ImageView)this.findViewById(R.id.rightIcon);

    }

    public void setLeftIconResource(int id) {
        leftIcon.setImageResource(id);
    }

    public void setRightIconResource(int id) {
        rightIcon.setImageResource(id);
    }

    public void setActionBarTitle(String text) {
        actionBarTitle.setText(text);
    }

    /**
     * Takes a string resource id rather than literal text, so the title follows the app's current
     * locale resources.
     */
    public void setActionBarTitle(int textId) {
        actionBarTitle.setText(textId);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftIconVisibility(int visibility) {
        leftIcon.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    public void setLeftIconClick(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setRightIconClick(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getActionBarTitle() {
        return actionBarTitle;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}

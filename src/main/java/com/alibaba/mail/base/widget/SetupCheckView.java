/*
 * Check box row inflated from a layout, with a label, a check box and an optional colored
 * indicator. The constructor reads the label and checked attributes and inflates the children into
 * this view. onFinishInflate then looks up the children, hooks up the check box listener and
 * applies the stored label and state. Check changes go through checkChangeListener to the
 * SetupCheckListener, and visibility changes ask a RoundLinearLayout parent to update its
 * backgrounds.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StyleableAttrs;

public class SetupCheckView extends FrameLayout {
    private TextView labelView;
    private CheckBox checkBox;
    private View indicatorView;

    /**
     * False until the first setChecked call; the first call always writes the check box, while
     * later calls write it only when the state differs.
     */
    private boolean checkStateSet;
    private SetupCheckView.SetupCheckListener toggleListener;
    /**
     * Forwards each check box change with this row, not the inner CheckBox, as the source; nothing
     * happens while no listener is set.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (SetupCheckView.this.toggleListener != null) {
                SetupCheckView.this.toggleListener.onCheckedChanged(SetupCheckView.this, isChecked);
            }

        }
    };
    /**
     * Attribute values held from the constructor until onFinishInflate, when the child views exist
     * to receive them.
     */
    private String initialLabel;
    private boolean initialChecked;

    public SetupCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.SetupCheckView, defStyle, 0);
        this.initialLabel = ta.getString(StyleableAttrs.SetupCheckView_label);
        this.initialChecked = ta.getBoolean(StyleableAttrs.SetupCheckView_checked, false);
        ta.recycle();
        LayoutInflater.from(context)
                .inflate(LayoutIds.setupCheckView, this, true);
    }

    /**
     * The child views are looked up here, so setters that use labelView, checkBox or indicatorView
     * need this to have run.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.labelView = this.findViewById(IdRes.setupCheckLabel);
        this.checkBox = this.findViewById(IdRes.setupCheckBox);
        this.indicatorView = this.findViewById(IdRes.setupCheckIndicator);
        this.checkBox.setOnCheckedChangeListener(this.checkChangeListener);
        this.setLabelAndChecked(this.initialLabel, this.initialChecked);
    }

    public void setLabelAndChecked(String label, boolean isChecked) {
        this.setLabel(label);
        this.setChecked(isChecked);
    }

    public void setLabel(int labelRes) {
        // Ids of 0 or less are ignored, and the current label stays.
        if (labelRes > 0) {
            this.labelView.setText(labelRes);
        }

    }

    public void setLabel(String label) {
        this.labelView.setText(label);
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        // True on the first call or when isChecked differs from the box. For example, with the box
        // unchecked, isChecked true calls setChecked(true); with the box checked, isChecked true
        // only sets the flag.
        if (!this.checkStateSet || (!isChecked || !this.checkBox.isChecked()) && (isChecked || this.checkBox.isChecked())) {
            this.checkStateSet = true;
            this.checkBox.setChecked(isChecked);
        } else {
            this.checkStateSet = true;
        }

    }

    /**
     * Same text as getLabel, converted to a String.
     */
    public String getData() {
        return this.labelView.getText()
                .toString();
    }

    public CharSequence getLabel() {
        return this.labelView.getText();
    }


    public void setIndicatorColor(int i) {
        Drawable drawable = this.indicatorView.getBackground();
        // Only a GradientDrawable background is recolored and the indicator made visible; any
        // other background leaves the indicator unchanged.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(i);
            this.indicatorView.setVisibility(VISIBLE);
        }
    }

    public void setCheckBox(boolean isEnable) {
        // Only clickability changes, so taps stop toggling the box while setChecked still changes
        // its state.
        checkBox.setClickable(isEnable);
    }

    public void setOnCheckedChangeListener(SetupCheckView.SetupCheckListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        // A RoundLinearLayout parent is told to update its backgrounds after each visibility
        // change; other parents are left alone.
        if (parent instanceof RoundLinearLayout) {
            ((RoundLinearLayout) parent).updateBackgrounds();
        }

    }

    public interface SetupCheckListener {
        void onCheckedChanged(SetupCheckView view, boolean isChecked);
    }
}

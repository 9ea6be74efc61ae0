/*
 * Settings row with a toggle button on the right and no description view. getRightView builds the
 * toggle, keeps it in a field and registers this view as its check listener. As a result, every
 * change of checked state, from a tap or from setChecked, is passed on to the
 * OnToggleChangeListener. setChecked, isChecked and setOnToggleClickListener use the field
 * directly, so they need getRightView to have run first.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alibaba.mail.base.ThrottledClickListener;

import app.resource.DimenRes;

public class SettingToggleItemView extends AbsSettingItemView implements CompoundButton.OnCheckedChangeListener {

    private AliToggleButton toggleButton;

    public SettingToggleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SettingToggleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getRightView() {
        AliToggleButton toggleButton = new AliToggleButton(getContext());
        this.toggleButton = toggleButton;
        int width = getContext().getResources().getDimensionPixelSize(DimenRes.toggleWidth);
        int height = getContext().getResources().getDimensionPixelSize(DimenRes.toggleHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, getContext().getResources().getDimensionPixelSize(DimenRes.toggleMarginEnd), 0);
        toggleButton.setLayoutParams(params);
        // Right and vertical centering, with the end margin taken from toggleMarginEnd.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        toggleButton.setOnCheckedChangeListener(this);
        return toggleButton;
    }


    @Override
    protected boolean hasDescriptionView() {
        return false;
    }

    public void setChecked(boolean isOn) {
        toggleButton.setChecked(isOn);
    }

    public boolean isChecked() {
        return toggleButton.isChecked();
    }

    private OnToggleChangeListener changeListener;

    public interface OnToggleChangeListener {
        void onToggleChanged(View view, boolean isOn);
    }

    public void setOnToggleClickListener(final View.OnClickListener clickListener) {
        toggleButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (clickListener != null) {
                    // The listener receives the whole row view, not the toggle button that was
                    // clicked.
                    clickListener.onClick(SettingToggleItemView.this);
                }
            }
        });
    }

    /**
     * Only one change listener is kept; a new call replaces the old one, and null stops
     * notifications.
     */
    public void setOnToggleChangeListener(OnToggleChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (changeListener != null) {
            changeListener.onToggleChanged(this, isChecked);
        }
    }
}

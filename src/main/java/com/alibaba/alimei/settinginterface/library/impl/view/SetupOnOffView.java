/*
 * A settings row with a label and a ToggleButton, whose start label and on/off state come from the
 * SetupOnOffView styleable attributes. The constructor reads those attributes and inflates the
 * row. onFinishInflate then finds the child views, registers this view as the toggle's listener
 * and applies the start values. Toggle changes are forwarded to the OnOffChangeListener with this
 * view as the source.
 */
package com.alibaba.alimei.settinginterface.library.impl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.mail.base.widget.RoundLinearLayout;

import app.res2.LayoutIds;
import app.res2.StyleableIds;
import app.res2.ViewIds;

public class SetupOnOffView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private String label;
    private boolean initialOnOff;

    private TextView labelView;
    private ToggleButton toggleButton;

    private OnOffChangeListener onOffChangeListener;

    public SetupOnOffView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupOnOffView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.SetupOnOffView,
                defStyle, 0);
        label = ta.getString(StyleableIds.SetupOnOffView_labelText);
        initialOnOff = ta.getBoolean(StyleableIds.SetupOnOffView_onOff, false);
        // The TypedArray is recycled right after reading, as the Android API requires; onOff
        // defaults to false when the attribute is absent.
        ta.recycle();
        LayoutInflater.from(context).inflate(LayoutIds.aliyun_mail_common_setting_item_on_off_view, this, true);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Ids of zero or less are ignored and the current text is kept.
     */
    public void setLabel(int resId) {
        if (resId > 0) {
            labelView.setText(resId);
        }
    }

    public CharSequence getLabel() {
        return labelView.getText();
    }

    /**
     * CompoundButton calls onCheckedChanged only when the state actually changes, so a
     * programmatic change also reaches the listener while setting the same value is silent.
     */
    public void setOnOff(boolean onOff) {
        toggleButton.setChecked(onOff);
    }

    public void setLabelAndOnOff(String label, boolean onOff) {
        setLabel(label);
        setOnOff(onOff);
    }

    /**
     * Disables the label and toggle as well, since disabling a ViewGroup does not disable its
     * children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelView.setEnabled(enabled);
        toggleButton.setEnabled(enabled);
    }

    public void setOnOffChangeListener(OnOffChangeListener listener) {
        this.onOffChangeListener = listener;
    }

    public interface OnOffChangeListener {
        void onOffChanged(View v, boolean onOff);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (onOffChangeListener != null) {
            onOffChangeListener.onOffChanged(this, isChecked);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = (TextView) findViewById(ViewIds.label);
        toggleButton = (ToggleButton) findViewById(ViewIds.on_off);
        // Registered before the start values are applied, so the initial setOnOff can reach
        // onCheckedChanged; no OnOffChangeListener is normally set yet during inflation, so
        // nothing is forwarded then.
        toggleButton.setOnCheckedChangeListener(this);
        setLabelAndOnOff(label, initialOnOff);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if(parent instanceof RoundLinearLayout) {
            ((RoundLinearLayout) parent).updateBackgrounds();
        }
    }
}

/*
 * Shows a label next to a ToggleButton in a row inflated from setup_onoff_view; the constructor
 * reads the label and the default state from XML. onFinishInflate registers this view as the
 * toggle's listener before applying the default. onCheckedChanged passes each toggle change,
 * whether from a tap or from setOnOff, to the optional OnOffChangeListener, with this view as the
 * source.
 */
package com.alibaba.alimei.activity.setup.settings.view;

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

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.cloudmail.R;

public class SetupOnOffView extends FrameLayout implements
		CompoundButton.OnCheckedChangeListener {

	private String labelText;
	private TextView labelView;
	private ToggleButton toggleButton;
	private boolean defaultOn;
	private OnOffChangeListener changeListener;
	
	/**
	 * On/Off change listener
	 *
	 */
	public interface OnOffChangeListener {
		public void onOffChanged(View onOffView, boolean isOn);
	}
	/**
     * Set listener for toggle button change
     * @param onOffChangeListener
     */
	public void setOnOffChangeListener(OnOffChangeListener onOffChangeListener) {
		this.changeListener = onOffChangeListener;
	}

	public SetupOnOffView(Context context) {
		this(context, null);
	}

	public SetupOnOffView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetupOnOffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyleables.AnimationStyles.SetupOnOffView, defStyle, 0);
		
		// Index 0 is the label; index 1 is the default state, off when absent.
		labelText = a.getString(0);
		defaultOn = a.getBoolean(1, false);
		a.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.setup_onoff_view, this,true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		labelView = (TextView)findViewById(R.id.label_view);
		toggleButton = (ToggleButton) findViewById(R.id.on_off_view);
		// Registered before setLabelAndOnOff, so applying the default is reported if it changes
		// the toggle and a listener is already set.
		toggleButton.setOnCheckedChangeListener(this);

		// Set fields
		setLabelAndOnOff(labelText, defaultOn);
	}
	public void setLabel(int labelTextRestId) {
		// Only positive resource ids are applied; 0 or a negative id leaves the label unchanged.
		if(labelTextRestId>0) {
			labelView.setText(labelTextRestId);
		}
	}
	
	public void setLabel(String labelText) {
		labelView.setText(labelText);
	}	
	
	public CharSequence getLabel() {
		return labelView.getText();
	}	
	
	public void setOnOff(boolean isOn) {
		// CompoundButton notifies its listener only when the state actually changes, so setting
		// the current value notifies no one.
		toggleButton.setChecked(isOn);
	}
	
	public void setLabelAndOnOff(String labelText, boolean isOn) {
		setLabel(labelText);
		setOnOff(isOn);
	}
	
	public boolean isOn() {
		return toggleButton.isChecked();
	}

	@Override
	public void setVisibility(int v) {
		super.setVisibility(v);
		ViewParent parent = getParent();
		// Called after super, so a RoundLinearLayout parent sees the new visibility when it
		// updates its children's backgrounds.
		if (parent instanceof RoundLinearLayout) {
			((RoundLinearLayout) parent).updateChildBackgrounds();
		}
	}
	
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is passed to both the label and the toggle, not only to this
        // container.
        labelView.setEnabled(enabled);
        toggleButton.setEnabled(enabled);
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(changeListener!=null) {
			// Passes this view, not the ToggleButton, as onOffView.
			changeListener.onOffChanged(this,isChecked);
		}
	}
}

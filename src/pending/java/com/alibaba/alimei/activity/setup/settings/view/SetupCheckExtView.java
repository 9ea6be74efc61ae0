/*
 * A row with a label, an extra-info line and a checkbox, inflated from a layout into this
 * FrameLayout. Checkbox changes are passed to a listener of this view's own interface. Changing
 * visibility asks a RoundLinearLayout parent to recompute its row backgrounds.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

public class SetupCheckExtView extends FrameLayout {
	
	private TextView labelView;
    private TextView extraInfoView;
	private CheckBox checkView;
	private String labelText;
	private boolean checkedDefault;
	private boolean checkStateSet;
	private OnCheckedChangeListener changeListener;

	private CompoundButton.OnCheckedChangeListener innerCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (changeListener != null) {
                changeListener.onCheckedChanged2(SetupCheckExtView.this, isChecked);
            }
        }
    };

	public SetupCheckExtView(Context context) {
		this(context, null);
	}

	public SetupCheckExtView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetupCheckExtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout is attached directly into this frame.
		LayoutInflater.from(context).inflate(R.layout.setup_check_ext_view, this, true);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labelView = (TextView) findViewById(R.id.label_view);
        extraInfoView = (TextView) findViewById(R.id.extra_info_view);
        checkView = (CheckBox) findViewById(R.id.check_view);
        checkView.setOnCheckedChangeListener(innerCheckListener);
        // Applies the stored starting label and state; this first setChecked also sets
        // checkStateSet.
        setLabelAndChecked(labelText, checkedDefault);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setExtraInfo(String extraInfo) {
        extraInfoView.setText(extraInfo);
    }

    public CharSequence getLabel() {
        return labelView.getText();
    }

    public void setChecked(boolean checked) {
        // True when the box already shows the requested state.
        boolean checkedSetAlready = (checked && checkView.isChecked()) || (!checked && !checkView.isChecked());

        // After the first call, a request that matches the current state returns without touching
        // the checkbox.
        if (checkStateSet && checkedSetAlready) {
            checkStateSet = true;

            // check if state has been set already
            return;
        }

        checkStateSet = true;
        // Goes through the CheckBox, so innerCheckListener passes any real change on to
        // changeListener.
        checkView.setChecked(checked);
    }

    public void setLabelAndChecked(String label, boolean checked) {
        setLabel(label);
        setChecked(checked);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        // The set of visible rows has changed, so the parent recomputes first, middle and last
        // backgrounds.
        if (parent instanceof RoundLinearLayout) {
            ((RoundLinearLayout) parent).updateChildBackgrounds();
        }
    }

	public interface OnCheckedChangeListener {
		void onCheckedChanged2(SetupCheckExtView view, boolean isChecked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		changeListener = listener;
	}

    public void setCheckBox(boolean b) {
        // Passing false stops the checkbox from handling clicks itself.
        checkView.setClickable(b);
    }
}

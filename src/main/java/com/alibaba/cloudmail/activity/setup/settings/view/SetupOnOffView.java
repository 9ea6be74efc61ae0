/*
 * A settings row that shows a text label next to a toggle. The constructor reads the label and the
 * initial checked state from XML attributes and inflates the child layout into itself.
 * onFinishInflate then finds the children, applies both values and passes each toggle change to an
 * optional OnOffChangeListener.
 */
package com.alibaba.cloudmail.activity.setup.settings.view;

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

import com.alibaba.cloudmail.ActionStyles;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.widget.RoundLinearLayout;

/**
 * 带开关、有文字说明的View
 */
public class SetupOnOffView extends FrameLayout implements
        CompoundButton.OnCheckedChangeListener {

    public interface OnOffChangeListener {
        void onToggle(View v, boolean on);
    }

    private String label;
    private boolean checked;

    private TextView labelView;
    private ToggleButton toggleButton;
    public final void setChangeListener(OnOffChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private OnOffChangeListener changeListener;

    public SetupOnOffView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupOnOffView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is read as the label and index 1 as the checked state, which defaults to false,
        // so the styleable's attribute order must match these indexes.
        TypedArray a = context.obtainStyledAttributes(attrs,
                ActionStyles.Styleables.SetupOnOffView, defStyle, 0);

        label = a.getString(0);
        checked = a.getBoolean(1, false);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.setup_onoff_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child references are set only here, so setChecked, isChecked and setEnabled need the
        // view to have been inflated from XML first.
        labelView = (TextView) findViewById(R.id.label_view);
        toggleButton = (ToggleButton) findViewById(R.id.on_off_view);
        toggleButton.setOnCheckedChangeListener(this);

        labelView.setText(label);
        setChecked(checked);
    }

    public final void setChecked(boolean checked) {
        toggleButton.setChecked(checked);
    }

    public final boolean isChecked() {
        return toggleButton.isChecked();
    }

    @Override
    public void setVisibility(int visibility) {
        // After the visibility change, a RoundLinearLayout parent is asked to update its
        // backgrounds; any other parent is left untouched.
        super.setVisibility(visibility);
        final ViewParent parent = getParent();
        if (parent instanceof RoundLinearLayout) {
            RoundLinearLayout container = (RoundLinearLayout) parent;
            container.updateBackgrounds();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelView.setEnabled(enabled);
        toggleButton.setEnabled(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The toggle reports taps and also setChecked calls that change its state, so changes made
        // in code reach the listener too.
        if (changeListener != null) {
            changeListener.onToggle(this, checked);
        }
    }
}

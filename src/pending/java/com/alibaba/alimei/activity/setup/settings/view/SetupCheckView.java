/*
 * Wraps a label and a check box in one row inflated from setup_check_view. The constructor reads
 * the label and the default checked state from XML attributes. onFinishInflate finds both views,
 * connects the check box to the optional OnCheckedChangeListener, and then applies the stored
 * label and default. setChecked always applies its first call; after that it skips values the box
 * already has.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.cloudmail.R;

public class SetupCheckView extends FrameLayout {

    private String labelText;

    private CheckBox checkBox;
    private TextView labelView;
    private OnCheckedChangeListener checkedChangeListener;

    /**
     * Attribute index 1, false when absent; applied once in onFinishInflate.
     */
    private boolean defaultChecked;
    /**
     * Stays false until the first setChecked, so that first call is never skipped.
     */
    private boolean checkedInitialized;

    public interface OnCheckedChangeListener{
        public void onCheckedChanged3(SetupCheckView checkView, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener){
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setCheckBox(boolean isCheckBox){
        // Only the check box's clickability changes; passing false still leaves its state settable
        // through setChecked.
        checkBox.setClickable(isCheckBox);
    }

    /**
     * Adapts the CheckBox callback to this view's listener, passing this SetupCheckView rather
     * than the CheckBox.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedChangeListener != null){
                checkedChangeListener.onCheckedChanged3(SetupCheckView.this, isChecked);
            }
        }
    };

    public SetupCheckView(Context context) {
        this(context, null);
    }

    public SetupCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 is the label and index 1 the default checked flag. The array is recycled before
        // the layout is inflated into this view.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                AttrStyleables.AnimationStyles.SetupCheckView, defStyle, 0);

        labelText = a.getString(0);
        defaultChecked = a.getBoolean(1, false);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.setup_check_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labelView = (TextView) findViewById(R.id.label_view);
        checkBox = (CheckBox) findViewById(R.id.check_view);
        // The listener is attached before the default is applied, so applying the default reaches
        // checkedChangeListener if one is already set and the box state changes.
        checkBox.setOnCheckedChangeListener(checkBoxListener);

        // Set fields
        setLabelAndChecked(labelText, defaultChecked);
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

    public void setChecked(boolean checked) {
        // Once initialized, skip setting the check box when it already has the requested state
        if (checkedInitialized && (checked && checkBox.isChecked() || !checked && !checkBox.isChecked())) {
            checkedInitialized = true;
            return;
        }
        checkedInitialized = true;
        checkBox.setChecked(checked);
    }

    public void setLabelAndChecked(String labelText, boolean checked) {
        setLabel(labelText);
        setChecked(checked);
    }

    public String getData() {
        // Returns the label text, not the check state.
        return labelView.getText().toString();
    }

    public boolean isChecked(){
        return checkBox.isChecked();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        ViewParent parent = getParent();
        // This runs after super, so the parent sees the new visibility when updateChildBackgrounds
        // is called. A parent that is not a RoundLinearLayout gets no call.
        if (parent instanceof RoundLinearLayout) {
            ((RoundLinearLayout) parent).updateChildBackgrounds();
        }
    }

    /**
     * Makes the check box non-clickable and blocks focus on this view and its children.
     */
    public void makeReadOnly() {
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        setFocusable(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}

/*
 * A settings row that shows a label, an extra info line and a check mark whose visibility stands
 * for the checked state. The constructor inflates the row layout into this frame, and
 * onFinishInflate then looks up the three child views and applies the start label and state. Only
 * after that can setLabel, setExtraInfo, setChecked or setCheckBox be used, because they
 * dereference those views. The listener hears about state changes from setChecked.
 */
package com.alibaba.alimei.settinginterface.library.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.RoundLinearLayout;

import app.res2.LayoutIds;
import app.res2.ViewIds;

public class SetupCheckExtView extends FrameLayout {

    /**
     * Start values applied in onFinishInflate; nothing in this class assigns them, so they stay
     * null and false.
     */
    private String label;
    private boolean initialChecked;

    private boolean checked;
    /**
     * False until setChecked first runs, so the first call always applies and notifies, even when
     * it matches the default false in checked.
     */
    private boolean initialized;

    private TextView labelView;
    private TextView extraInfoView;
    private IconFontTextView checkBox;

    private OnCheckedChangeListener changeListener;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (changeListener != null) {
                changeListener.onCheckedChanged2(SetupCheckExtView.this, isChecked);
            }
        }
    };

    public SetupCheckExtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupCheckExtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LayoutIds.aliyun_mail_common_setting_item_check_ext_view, this, true);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }


    public void setLabelAndChecked(String label, boolean checked) {
        setLabel(label);
        setChecked(checked);
    }

    public void setExtraInfo(String extInfo) {
        extraInfoView.setText(extInfo);
    }

    public CharSequence getLabel() {
        return labelView.getText();
    }

    /**
     * For example, with checked already true, setChecked(true) returns at once and notifies no
     * one, while setChecked(false) hides the check mark with GONE and reports false to a listener
     * if one is set.
     */
    public void setChecked(boolean checked) {
        // after the first call, an unchanged state is ignored
        if (initialized && ((checked && this.checked) || (!checked && !this.checked))) {
            initialized = true;
            return;
        }
        initialized = true;
        this.checked = checked;
        checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);

        if (changeListener != null) {
            changeListener.onCheckedChanged2(this, this.checked);
        }
    }

    /**
     * Only controls whether the check mark takes clicks; it does not change the checked state.
     */
    public void setCheckBox(boolean enabled) {
        checkBox.setClickable(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = (TextView) findViewById(ViewIds.label);
        extraInfoView = (TextView) findViewById(ViewIds.extra_info);
        checkBox = (IconFontTextView) findViewById(ViewIds.checkbox);
        setLabelAndChecked(label, initialChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.changeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged2(SetupCheckExtView view, boolean isChecked);
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is changed first so that a RoundLinearLayout parent sees the new value when
        // it refreshes its backgrounds; any other parent is left alone.
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent instanceof RoundLinearLayout) {
            ((RoundLinearLayout) parent).updateBackgrounds();
        }
    }
}

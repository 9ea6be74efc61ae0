/*
 * Settings row whose title is an editable text field instead of a plain label. createTitleView
 * overrides the parent's title factory: it builds the field, styles it with the given color and
 * size, and keeps it in editText. The constructor then applies the hint attribute, and setHint and
 * getTitle read or change that same field.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.StyleableAttrs;

public class SettingEditableItemView extends SettingItemView {

    private EditText editText;

    public SettingEditableItemView(Context context) {
        this(context, null);
    }

    public SettingEditableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingEditableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setHint skips the hint if editText is still null at this point.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingEditableItemView);
        setHint(ta.getString(StyleableAttrs.SettingEditableItemView_hint));
        ta.recycle();
    }

    @Override
    protected TextView createTitleView(Context context, int titleColor, int titleSizeId) {
        Resources res = context.getResources();

        editText = new SafeAppCompatEditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(params);
        // With padding and background cleared, the field shows no inset or underline around its
        // text.
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundDrawable(null);
        editText.setTextColor(titleColor);
        editText.setHintTextColor(res.getColor(ColorRes2.secondaryTextColor));
        // A titleSizeId of 0 or less selects the default title size; for example, 0 gives
        // DimenRes.titleTextSize, while a positive id gives that dimension in pixels.
        int titleSize = titleSizeId > 0 ? res.getDimensionPixelSize(titleSizeId) : res.getDimensionPixelSize(DimenRes.titleTextSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        return editText;
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public String getTitle() {
        // Returns an empty string rather than null when the field was never created.
        return editText == null ? "" : editText.getText()
                .toString();
    }

}

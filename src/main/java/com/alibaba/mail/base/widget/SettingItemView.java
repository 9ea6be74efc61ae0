/*
 * Settings row whose right side holds an optional secondary text followed by an icon-font glyph.
 * getRightView builds both views inside a horizontal layout and keeps them in fields. The
 * constructor then applies the rightIcon and rightText attributes, and the public setters change
 * the glyph, the text or the icon's click handling later. Each setter checks its view for null, so
 * calls made before getRightView has run are ignored.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mail.base.ThrottledClickListener;

import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.resource.StringRes2;
import app.resource.StyleableAttrs;

public class SettingItemView extends AbsSettingItemView {

    private IconFontTextView iconView2;
    private TextView textView;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingItemView);
        String icon = ta.getString(StyleableAttrs.SettingItemView_rightIcon);
        // An empty or missing rightIcon attribute keeps the default glyph set in getRightView.
        if (!TextUtils.isEmpty(icon)) {
            if (iconView2 != null) {
                iconView2.setText(icon);
            }
        }
        String rightText = ta.getString(StyleableAttrs.SettingItemView_rightText);
        // A missing rightText attribute gives null, which hides the text view.
        setRightText(rightText);
        ta.recycle();
    }

    @Override
    protected View getRightView() {
        Context context = getContext();
        Resources res = getResources();

        iconView2 = new IconFontTextView(context);
        iconView2.setTextColor(res.getColor(ColorRes2.secondaryTextColor));
        iconView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(DimenRes.titleTextSize));
        iconView2.setText(res.getString(StringRes2.defaultRightIcon));
        // itemMargin sets the text's left padding and the icon padding, but the icon's left
        // padding is half of it; with a margin of 16 px the icon gets 8 on the left and 16 on the
        // other sides.
        int padding = res.getDimensionPixelSize(DimenRes.itemMargin);
        iconView2.setPadding(padding / 2, padding, padding, padding);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;

        textView = new TextView(context);
        textView.setTextColor(res.getColor(ColorRes2.secondaryTextColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(DimenRes.rightTextSize));
        textView.setPadding(padding, 0, 0, 0);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The text is added before the icon, so it sits to the icon's left; both share one params
        // object with wrap-content size and vertical centering.
        layout.addView(textView, iconParams);
        layout.addView(iconView2, iconParams);

        return layout;
    }

    public void setOnRightIconClickListener(final View.OnClickListener clickListener) {
        if (iconView2 != null) {
            // Clicks reach the given listener through onThrottledClick; a null listener still
            // installs the wrapper, so the icon stays clickable but does nothing.
            iconView2.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setRightIcon(int resId) {
        if (iconView2 != null) {
            iconView2.setText(resId);
        }
    }

    public void setRightIcon(String icon) {
        if (iconView2 != null) {
            iconView2.setText(icon);
        }
    }

    public void setRightText(CharSequence rightText) {
        if (textView != null) {
            textView.setText(rightText);
            // Empty or null text uses GONE, so the text takes no room in the row.
            textView.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        }
    }
}

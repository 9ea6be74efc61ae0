/*
 * Text view that shows text through the font provider held by CalendarHolder. setText keeps the
 * raw text, shows the provider's decorated version, and switches to the typeface the provider
 * picks for the raw text. Attaching to a window picks that typeface again. When a typeface lookup
 * throws, the error goes to the event callback and the current typeface stays.
 */
package com.alibaba.android.calendarui.widget.base;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.calendar.CalendarHolder;

public class IconFontTextView extends TextView {

    /**
     * Raw text as last passed to setText, before decoration; every typeface lookup is keyed by it,
     * and it is null after setText(null).
     */
    private CharSequence iconText;

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isImportantForAccessibility() {
        // With no content description the view reports itself as not important for accessibility,
        // whatever its text.
        CharSequence contentDescription = getContentDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            return false;
        }
        return super.isImportantForAccessibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Typeface typeface = CalendarHolder.getFontProviderValue().getTypeface(iconText);
            if (typeface != null) {
                setTypeface(typeface);
            }
        } catch (Exception e) {
            CalendarHolder.getEventCallbackValue().e("setTypeface exception: " , e.getLocalizedMessage());
        }
        // Font padding is switched off on each attach, after the typeface step, even when that
        // step threw.
        setIncludeFontPadding(false);
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {
        CharSequence result;
        if (text == null) {
            iconText = null;
            result = null;
        } else {
            iconText = text;
            // Decoration and typeface lookup both use the raw text, so the two always agree for
            // one call.
            result = CalendarHolder.getFontProviderValue().decorateText(iconText);
            try {
                Typeface typeface = CalendarHolder.getFontProviderValue().getTypeface(iconText);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                CalendarHolder.getEventCallbackValue().e("setTypeface exception: " , e.getLocalizedMessage());
            }
        }
        // Super receives the decorated text, so getText returns that rather than iconText.
        super.setText(result, type);
    }

    @Override
    public Typeface getTypeface() {
        // Asks the provider anew on each call, keyed by iconText, instead of returning the
        // typeface TextView holds.
        return CalendarHolder.getFontProviderValue().getTypeface(iconText);
    }
}

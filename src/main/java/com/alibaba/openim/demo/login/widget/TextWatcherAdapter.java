/*
 * Turns the three-step TextWatcher into one callback that receives the edited field and its whole
 * current text, so one listener can serve several fields.
 */
package com.alibaba.openim.demo.login.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Passes an edit field's text changes on as (field, new text).
 */
public class TextWatcherAdapter implements TextWatcher {

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

    private final EditText view;
    private final TextWatcherListener listener;

    public TextWatcherAdapter(EditText view, TextWatcherListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * The before and after steps are left empty on purpose; only the change itself is reported.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Fires on every change, typed or set in code. s.toString() passes the full new text, not only
     * the changed span.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onTextChanged(view, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

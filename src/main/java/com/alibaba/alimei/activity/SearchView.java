/*
 * Wires three child views, looked up by id after inflation, to one listener. Each text change
 * shows or hides the clear button and passes the trimmed text to onSearch. Cancel hides the
 * keyboard and calls onClose. Clear empties the field, which is itself a text change, so onSearch
 * gets an empty string before onClear runs. The fields are set only in onFinishInflate, so the
 * view must be inflated from a layout with those ids before any setter or keyboard method is
 * called.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.cloudmail.R;

/**
 * The middle version's search box in the search screen's bar: an edit field that searches as the
 * user types, a cancel button that closes the search and a clear button that empties the field.
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener {

    public interface OnSearchListener {
        void onSearch(String keyword);

        void onClose();

        void onClear();
    }

    private OnSearchListener listener;
    private EditText editView;
    private View cancelButton;
    private View clearButton;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editView = (EditText) findViewById(R.id.search_edit);
        cancelButton = findViewById(R.id.cancel_button);
        clearButton = findViewById(R.id.clear_button);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editView.addTextChangedListener(this);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * setText goes through onTextChanged, so the listener's onSearch fires with the trimmed
     * filter.
     */
    public void setSearchFilter(String filter) {
        editView.setText(filter);
    }

    /**
     * The keyboard is requested only if the field actually took focus.
     */
    public void showSoftInput() {
        if (editView.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editView, 0);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            hideSoftInput();
            if (listener != null) {
                listener.onClose();
            }
        } else if (v == clearButton) {
            editView.setText("");
            if (listener != null) {
                listener.onClear();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length check counts whitespace, so a field holding only spaces keeps the clear
        // button visible while onSearch receives an empty string.
        clearButton.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onSearch(s == null ? null : s.toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

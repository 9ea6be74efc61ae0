/*
 * An autocomplete field for typing recipients that debounces suggestion queries and passes Delete
 * presses on empty text to its RecipientsPanel. Each text change reaches performFiltering, which
 * saves the text and key code and schedules delayedFilter 500 ms later, cancelling any earlier
 * schedule. When delayedFilter runs, it sets needStartQuery and calls performFiltering again,
 * which then runs the real query and clears the flag. Delete forwarding works only after
 * setRecipientsPanel has been called.
 */
package com.alibaba.alimei.chips;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class RecipientsEditor extends AutoCompleteTextView {
    private RecipientsPanel recipientsPanel;
    private boolean needStartQuery = false;
    /**
     * Sets the flag before re-entering performFiltering, so that call reaches the superclass query
     * instead of rescheduling itself.
     */
    private Runnable delayedFilter = new Runnable() {
        @Override
        public void run() {
            needStartQuery = true;
            performFiltering(pendingText, pendingKeyCode);
        }
    };
    /**
     * Each new change overwrites pendingText and pendingKeyCode, so only the latest text is
     * queried when the delay ends.
     */
    private CharSequence pendingText;
    private int pendingKeyCode;
    private Handler handler = new Handler();

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        String text = this.getText().toString();
        // Delete on an empty editor is passed to the panel to select or remove chips.
        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(text)) {
            if (recipientsPanel != null) {
                recipientsPanel.onKeyDown(keyCode, event);
            }
            // Returning false reports the key as unhandled, and the superclass key handling is
            // skipped for this press.
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.i("Email/RecipientsEditor", "performFiltering, text:" + text + ",keyCode:" + keyCode + ",needStartQuery:" + needStartQuery);
        if (needStartQuery) {
            super.performFiltering(text, keyCode);
            // Clearing the flag after the query makes the next text change wait out the delay
            // again.
            needStartQuery = false;
        } else {
            // Debounce: run the query 500 ms after the last change.
            pendingKeyCode = keyCode;
            pendingText = text;
            // Removing before posting keeps at most one pending run. Typing "a", "ab", "abc" 100
            // ms apart gives a single query for "abc", 500 ms after the last key.
            handler.removeCallbacks(delayedFilter);
            handler.postDelayed(delayedFilter, 500);
        }
    }

    public RecipientsPanel getRecipientsPanel() {
        return recipientsPanel;
    }

    public void setRecipientsPanel(RecipientsPanel recipientsPanel) {
        this.recipientsPanel = recipientsPanel;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("xxx", "onLayout " + changed + " " + left + " " + top + " " + right + " " + bottom);
    }
}

/*
 * Recipient input field that delays autocomplete queries and passes a delete on empty text to its
 * RecipientsPanel. performFiltering and filterRunnable share needStartQuery, pendingText and
 * pendingKeyCode: the first call only stores the text and schedules the runnable, and the runnable
 * calls performFiltering again with the flag set, so the real query runs.
 */
package com.alibaba.cloudmail.chips;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class RecipientsEditor extends AutoCompleteTextView {

    private RecipientsPanel panel;
    /**
     * True only from the moment filterRunnable sets it until the re-entrant performFiltering call
     * uses it and resets it.
     */
    private boolean needStartQuery = false;
    private CharSequence pendingText;
    private int pendingKeyCode;
    private Handler handler;
    private Runnable filterRunnable = new Runnable() {
        @Override
        public final void run() {
            needStartQuery = true;
            RecipientsEditor.this.performFiltering(pendingText,
                    pendingKeyCode);
        }
    };

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handler() binds to the constructing thread's Looper, so filterRunnable runs on that
        // thread, the UI thread when the view is inflated.
        handler = new Handler();
    }

    // from KeyEvent.Callback
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String text = this.getText().toString();
        boolean isDone = false;
        // Delete on an empty field goes to panel.onKeyDown and this method then returns false,
        // whatever the panel does; with no panel the key is dropped.
        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(text)) {
            if (panel != null)
                panel.onKeyDown(keyCode, event);
        } else {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }

    /**
     * Delays filtering by 500 ms; the query runs only once no newer text
     * arrived in that time.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.i("Email/RecipientsEditor", "performFiltering, text:" + text + ",keyCode:" + keyCode + ",needStartQuery:" + needStartQuery);
        // Example: "ab" at 0 ms and "abc" at 300 ms; the second call removes the first runnable
        // and reposts. At 800 ms the runnable sets the flag and calls this with "abc", which runs
        // the super query once and clears the flag.
        if (needStartQuery) {
            super.performFiltering(text, keyCode);
            needStartQuery = false;
        } else {
            pendingKeyCode = keyCode;
            pendingText = text;
            handler.removeCallbacks(filterRunnable);
            handler.postDelayed(filterRunnable, 500L);
        }
    }

    public final RecipientsPanel getPanel() {
        return panel;
    }

    public final void setPanel(RecipientsPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("xxx", "onLayout " + changed + " " + left + " " + top + " " + right + " " + bottom);
    }
}

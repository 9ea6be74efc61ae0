/*
 * Extends AutoCompleteTextView to delay suggestion filtering until typing pauses for 500 ms, and
 * to pass a delete key on empty text to its AddressPanel. Each performFiltering call from the
 * framework stores the latest text and key code and re-posts a runnable. When that runnable fires,
 * it sets needStartQuery and calls performFiltering again, which then hands off to the real
 * filtering once.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class AddressViewEditor extends AutoCompleteTextView {
    private static final String TAG = "Email/AddressViewEditor";
    private AddressPanel mAddressPanel;
    private int mKeyCode;
    private CharSequence mQueryText;
    /**
     * Set only by the delayed runnable, so the next performFiltering call passes through to the
     * superclass and then resets it.
     */
    private boolean needStartQuery = false;
    private Runnable mStartSearchRunnable = new Runnable() {

        @Override
        public void run() {
            needStartQuery = true;
            performFiltering(mQueryText, mKeyCode);

        }

    };
    private Handler mHandler = new Handler();

    public AddressViewEditor(Context context) {
        this(context, null);
    }

    public AddressViewEditor(Context context, AttributeSet attrset) {
        super(context, attrset);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String editTextString = getText().toString();
        // On empty text, delete acts on the panel's chips (select, then remove) and the editor
        // does not handle it itself.
        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(editTextString)) {
            if (mAddressPanel != null) {
                mAddressPanel.onKeyDown(keyCode, event);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.i(TAG, "performFiltering, text:" + text + ",keyCode:" + keyCode + ",needStartQuery:" + needStartQuery);
        if (needStartQuery) {
            super.performFiltering(text, keyCode);
            needStartQuery = false;
        } else {
            // Each call replaces the stored text and restarts the 500 ms wait. Keystrokes 200 ms
            // apart therefore trigger one query, 500 ms after the last one.
            mKeyCode = keyCode;
            mQueryText = text;
            mHandler.removeCallbacks(mStartSearchRunnable);
            mHandler.postDelayed(mStartSearchRunnable, 500);
        }
    }

    public AddressPanel getAddressPanel() {
        return mAddressPanel;
    }

    public void setAddressPanel(AddressPanel addressPanel) {
        this.mAddressPanel = addressPanel;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("xxx", "onLayout " + changed + " " + left + " " + top + " " + right + " " + bottom);
    }
}

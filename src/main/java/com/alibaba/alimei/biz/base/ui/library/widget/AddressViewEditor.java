/*
 * Text field for typing a new recipient inside an AddressPanel, linked to it through
 * setAddressPanel. It delays auto-complete filtering until 500 ms after the last request. A delete
 * key on empty text is handed to the panel so it can select or remove chips.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/*
 * addressPanel Editor
 */
public class AddressViewEditor extends AutoCompleteTextView {
    private AddressPanel addressPanel;
    /**
     * Set only by delayedFilterTask, so the next performFiltering call reaches the real filter
     * once; it is then cleared.
     */
    private boolean needStartQuery = false;
    private Runnable delayedFilterTask = new Runnable() {
        public void run() {
            needStartQuery = true;
            performFiltering(pendingText, pendingKeyCode);
        }
    };
    /**
     * Created along with the view, so its tasks run on the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();
    private CharSequence pendingText;
    private int pendingKeyCode;

    public AddressViewEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String text = getText().toString();
        // On an empty field, delete goes to the panel's chip handling, and false is returned
        // without the default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(text)) {
            if (addressPanel != null) {
                addressPanel.onKeyDown(keyCode, event);
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        new StringBuilder().append("onLayout ").append(changed).append(" ").append(left).append(" ").append(top).append(" ").append(right).append(" ").append(bottom);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        new StringBuilder().append("performFiltering, text:").append(text).append(",keyCode:").append(keyCode).append(",needStartQuery:").append(needStartQuery);
        // Each deferred call cancels the pending task and posts it again. Typing a, ab and abc
        // within 500 ms therefore filters only abc, 500 ms after the last key.
        if (needStartQuery) {
            super.performFiltering(text, keyCode);
            needStartQuery = false;
        } else {
            pendingKeyCode = keyCode;
            pendingText = text;
            handler.removeCallbacks(delayedFilterTask);
            handler.postDelayed(delayedFilterTask, 500);
        }
    }

    public AddressPanel getAddressPanel() {
        return addressPanel;
    }

    public void setAddressPanel(AddressPanel addressPanel) {
        this.addressPanel = addressPanel;
    }

}

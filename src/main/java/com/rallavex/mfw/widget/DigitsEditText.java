/*
 * A text field that keeps the soft keyboard closed and trims its accessibility output. After focus
 * changes and touches are handled, it hides the soft keyboard if the input method is active for
 * this field. It rewrites text-change accessibility events so each one reports a single character,
 * and drops focus events entirely.
 */
package com.rallavex.mfw.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 定制的输入框：
 * 1、继承至EditText；
 * 2、setInputType(getInputType()|0x80000)；
 * 3、重写onFocusChanged
 * @see EditText
 * @see EditText#onFocusChanged(boolean, int, Rect)
 */
public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x80000: no input suggestions
        this.setInputType(getInputType() | 0x80000);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Runs the normal focus handling first, then hides the keyboard that focusing may have
        // opened; isActive guards against hiding a keyboard that belongs to another view.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager != null && inputMethodManager.isActive(this);
        if (isOpen) {
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the result of the normal touch handling, so cursor placement still works, and only
        // then hides the keyboard that the touch may have brought up.
        boolean result = super.onTouchEvent(event);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager != null && inputMethodManager.isActive(this);
        if (isOpen) {
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }

        return result;
    }
    
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // Example: before text "123" with two characters added becomes added 1 at index 3, while
        // one character removed becomes removed 1 at index 2. When the counts are equal, the event
        // is returned without being sent.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            int addedCount = event.getAddedCount();
            int removedCount = event.getRemovedCount();
            int length = event.getBeforeText().length();
            // report a single character added or removed at the end of the text
            if (addedCount > removedCount) {
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(length);
            } else if (removedCount > addedCount) {
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(length - 1);
            } else {
                return;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {

            return;

        }

        super.sendAccessibilityEventUnchecked(event);
    }
}

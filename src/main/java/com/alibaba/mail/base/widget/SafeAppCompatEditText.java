/*
 * Edit text widget that stops some input, drag and touch failures from escaping. On API 29 it
 * wraps the input connection so null text from the keyboard is refused. Drops that carry no clip
 * data are refused. Null pointer errors from drag handling and index errors from touch handling
 * are caught, and each is turned into a fixed return value.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that guards against null text commits on API 29, drops without clip data
 * and index errors thrown while handling touch events.
 */
public class SafeAppCompatEditText extends AppCompatEditText {

    public SafeAppCompatEditText(Context context) {
        super(context);
    }

    public SafeAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // The superclass may return no connection; null is passed back unchanged so the keyboard
        // gets no connection instead of a wrapper around null.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection == null) {
            return null;
        }

        // Only API 29 gets the wrapper; on every other level the original connection is returned
        // as is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return new InputConnectionWrapper(inputConnection, true) {

                @Override
                public boolean commitText(CharSequence text, int newCursorPosition) {
                    // Returning false reports that the commit was not done, so a null from the
                    // input method never reaches the editor.
                    if (text == null) {
                        return false;
                    }

                    return super.commitText(text, newCursorPosition);
                }

                @Override
                public boolean setComposingText(CharSequence text, int newCursorPosition) {
                    if (text == null) {
                        return false;
                    }

                    return super.setComposingText(text, newCursorPosition);
                }
            };
        }

        return inputConnection;
    }


    @Override
    public boolean onDragEvent(DragEvent event) {

        // A drop with no clip data is refused before the superclass sees it; other drag actions
        // and null events still go to the superclass.
        if (event != null && event.getAction() == DragEvent.ACTION_DROP && event.getClipData() == null) {
            // 吞掉事件
            return false;
        }

        try {
            return super.onDragEvent(event);
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An index error thrown during touch handling is swallowed, and the event is reported as
        // handled.
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
    }
}

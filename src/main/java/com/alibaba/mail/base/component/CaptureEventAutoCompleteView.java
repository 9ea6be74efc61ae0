/*
 * Auto-complete text field that reports cut, copy and paste menu actions to a callback after the
 * default handling has run. It also stores a display hint for HintProvider. It wraps its input
 * connection so that key events from the soft keyboard reach an optional OnKeyListener.
 * Single-character backspaces from the keyboard arrive as text deletions, so the wrapper turns
 * them into DEL key presses for that listener.
 */
package com.alibaba.mail.base.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;

import app.resource.HintProvider;

import org.jetbrains.annotations.Nullable;

public class CaptureEventAutoCompleteView extends AutoCompleteTextView implements HintProvider {

    public interface ContextMenuCallback {
        void onCut();
        void onCopy();
        void onPaste();
    }
    private View.OnKeyListener softKeyListener;
    private String displayHint;
    private ContextMenuCallback menuCallback;

    public CaptureEventAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureEventAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default action runs first, so the callback sees the text after the paste, copy or
        // cut has taken effect; the default result is returned unchanged.
        boolean ret = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                if (menuCallback != null) {
                    menuCallback.onPaste();
                }
                break;

            case android.R.id.copy:
                if (menuCallback != null) {
                    menuCallback.onCopy();
                }
                break;

            case android.R.id.cut:
                if (menuCallback != null) {
                    menuCallback.onCut();
                }
                break;

            default:
                break;
        }

        return ret;
    }

    @Nullable
    @Override
    public String getDisplayHint() {
        return displayHint;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new KeyForwardingInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDisplayHint(String hint) {
        this.displayHint = hint;
    }

    public void setOnMenuCallback(ContextMenuCallback callback) {
        this.menuCallback = callback;
    }

    public void setOnSoftKeyListener(View.OnKeyListener listener) {
        this.softKeyListener = listener;
    }

    /**
     * As an inner class it reads softKeyListener on every event, so a listener set later also
     * applies to connections already created.
     */
    public class KeyForwardingInputConnection  extends InputConnectionWrapper {

        public KeyForwardingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a one-character backward delete is converted; longer or forward deletes go
            // straight to the target without reaching the listener. The up event is sent only if
            // the down event returned true.
            if (beforeLength == 1 && afterLength == 0) {
                // 单字符删除转为退格键事件，使软键盘的删除也能被 OnKeyListener 收到
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The listener is told before the event is forwarded, and its return value is ignored,
            // so it observes the event but cannot consume it.
            if (softKeyListener != null) {
                softKeyListener.onKey(CaptureEventAutoCompleteView.this, event.getKeyCode(), event);
            }
            return super.sendKeyEvent(event);
        }
    }

}

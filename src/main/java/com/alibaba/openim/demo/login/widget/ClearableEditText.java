package com.alibaba.openim.demo.login.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A custom EditText that draws a clear button
 */
public class ClearableEditText
        extends EditText
        implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcherAdapter.TextWatcherListener {

    /**
     * Receives didClearText() after the clear icon wipes the text; null means nobody is notified.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void didClearText();
    }

    private Listener listener;
    /**
     * The icon for the clear view
     */
    private Drawable clearIconDrawable;
    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;


    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only stores the listener, because init() registers this view as its own touch listener.
     * Touches outside the clear icon are forwarded to the stored one.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    /**
     * Touches on the icon are always consumed, including down and move, so the whole gesture stays
     * with the icon. Only ACTION_UP clears the text.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Slot 2 is the right drawable, present only while the icon is visible. The hit area
        // reaches 20px left of the icon: width 500, right padding 10 and icon width 40 give x >
        // 430.
        boolean consumed = true;

        // Was the "X" the tap target?
        if (getCompoundDrawables()[2] != null
                && event.getX() > (getWidth() - getPaddingRight() - clearIconDrawable.getIntrinsicWidth()) - 20) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
        } else {
            if (touchListener != null) {
                consumed = touchListener.onTouch(view, event);
            } else {
                consumed = false;
            }
        }

        return consumed;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus shows the icon only if there is text; losing focus always hides it.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }

        // Since we use this class's OnFocusChangeListener to hide and show the "x", we
        // pass focus handling off to another listener.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String text) {
        // Hide/show clear button as needed (as text is entered/removed) but only if we have focus
        if (isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
        }
    }

    private void init() {

        // Uses a right drawable given in XML, otherwise a platform icon. Bounds are set by hand,
        // 4px over the intrinsic size, because setCompoundDrawables does not size drawables
        // itself.
        clearIconDrawable = getCompoundDrawables()[2];
        if (clearIconDrawable == null) {
            clearIconDrawable = getResources().getDrawable(android.R.drawable.presence_offline);
        }
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth() + 4,
                clearIconDrawable.getIntrinsicHeight() + 4);
        setClearIconVisible(false);

        // Defer calls to this object's touch/focus listeners to our listeners
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        // When the text changes in this view, we need to know
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables; a null right slot hides the icon.
        Drawable right = visible ? clearIconDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }
}

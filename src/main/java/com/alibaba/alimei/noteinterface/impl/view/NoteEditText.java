/*
 * An EditText that reports two events to optional listeners: a Back key release seen before the
 * input method handles it, passed with the current text, and each selection change. Each listener
 * has one slot, filled through its setter; an empty slot means no callback.
 */
package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class NoteEditText extends EditText{

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnImeBackListener imeBackListener;
	
	private OnSelectionChangedListener selectionChangedListener;

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the ACTION_UP half of Back fires the callback, so one press reports once; the event
		// still goes on to super, so the default handling runs afterwards.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP) && imeBackListener != null) {
			imeBackListener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The selection bounds are not forwarded, so a listener that needs them must read them
		// from the view.
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChanged2();
		}
	}
	
	public void setOnEditTextImeBackListener(OnImeBackListener imeBackListener) {
		this.imeBackListener = imeBackListener;
	}
	
	public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
	    this.selectionChangedListener = selectionChangedListener;
	}
	
	public static interface OnImeBackListener {
        public void onImeBack(NoteEditText ctrl, String text);
    }
	
	public static interface OnSelectionChangedListener {
        public void onSelectionChanged2();
    }
}

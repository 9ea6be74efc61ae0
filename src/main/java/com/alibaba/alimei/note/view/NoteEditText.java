/*
 * An EditText that reports two events to optional listeners: each selection change, and the
 * release of the Back key before the input method handles it, along with the current text.
 */
package com.alibaba.alimei.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class NoteEditText extends EditText {

	private OnSelectionChangedListener selectionChangedListener;

	private EditTextImeBackListener imeBackListener;

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteEditText(Context context) {
		super(context);
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The listener receives no selection bounds, so it has to read them from the view itself.
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChange();
		}
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP fires the listener, so one Back press reports once. The event always goes
		// on to the default handling, because the result of super is returned.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
			if (imeBackListener != null) {
				imeBackListener.onImeBack(this, getText().toString());
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	public interface EditTextImeBackListener {
		/**
		 * The content is the text as a String at the moment Back was released.
		 */
		void onImeBack(NoteEditText view, String content);
	}
	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		imeBackListener = listener;
	}

	public interface OnSelectionChangedListener {
		void onSelectionChange();
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		selectionChangedListener = listener;
	}

}

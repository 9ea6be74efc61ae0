/*
 * Combines a label, an auto-complete text field, a clear icon and an ops icon. The constructor
 * reads the label, hint and a dimension from XML, and onFinishInflate wires the parts together.
 * The view itself acts as the field's TextWatcher, click listener and focus listener. Text changes
 * hide or restore the stored hint and are passed on to one optional outside TextWatcher. Gaining
 * focus moves the caret to the end and opens the soft keyboard. Touches on the two icons are
 * passed to outside listeners on release or cancel. setFields and setData skip empty values, while
 * setText writes its argument as given.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.AttrStyleables;
import com.alibaba.cloudmail.R;

public class SetupEditView extends FrameLayout implements
		TextWatcher,View.OnClickListener,View.OnFocusChangeListener {

	private CharSequence labelText;

	/**
	 * The last non-empty hint from XML or setFields; onTextChanged puts it back whenever the text
	 * becomes empty.
	 */
	private CharSequence hintText;

	AutoCompleteTextView editText;

	/**
	 * The single outside TextWatcher; setTextChangedListener replaces it.
	 */
	private TextWatcher userTextWatcher;

	ImageView opsView;
	
	ImageView clearView;
	
	/**
	 * clearTouchHandler calls this only on ACTION_UP or ACTION_CANCEL; opsTouchListener below is
	 * called the same way by opsTouchHandler.
	 */
	private OnTouchListener clearTouchListener;

	private android.view.View.OnTouchListener opsTouchListener;

	private TextView labelView;

	private int dimensionSize;

	private boolean initialFocus = true;

	public SetupEditView(Context context) {
		this(context, null);
	}

	public SetupEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetupEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyleables.AnimationStyles.SetupEditView, defStyle, 0);

		// Index 0 is the label, index 1 the hint, and index 2 a pixel size that defaults to 0.
		labelText = a.getString(0);
		hintText = a.getString(1);
		dimensionSize = a.getDimensionPixelSize(2, 0);
		a.recycle();

		LayoutInflater.from(context).inflate(R.layout.setup_edit_view, this,true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		labelView = (TextView) findViewById(R.id.label_view);
		editText = (AutoCompleteTextView) findViewById(R.id.edit_view);
		clearView = (ImageView)findViewById(R.id.alm_clear);
		opsView = (ImageView)findViewById(R.id.ops_view);
		// The icons get the internal handlers, which call the outside listeners. The field gets
		// this view as its click, text and focus listener.
		opsView.setOnTouchListener(opsTouchHandler);
		editText.setOnClickListener(this);
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);
		
		clearView.setOnTouchListener(clearTouchHandler);
		// Set fields
		setFields(labelText, hintText, null);
	}
	
	public void setImageTokenResource(int resId){
		Drawable drawable = getResources().getDrawable(resId);
		editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
	
	public void setImageTokenDrawable(Drawable drawable){
		editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
	
	public void setOpsViewImageResource(int resId) {
		opsView.setImageResource(resId);
	}

	public void setOpsViewImageDrawable(Drawable drawable) {
		opsView.setImageDrawable(drawable);
	}
	
	public void setOpsViewOnTouchListener(android.view.View.OnTouchListener listener){
		opsTouchListener = listener;
	}
	
	public void setClearViewOnTouchListener(OnTouchListener listener){
		clearTouchListener = listener;
	}
	
	public void setOpsViewVisible(int visility){
		opsView.setVisibility(visility);
	}
	
	public void setClearViewVisible(int visility){
		clearView.setVisibility(visility);
	}
	
	private OnTouchListener clearTouchHandler = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			Log.d("SetupEditView", "action = " + action);
			// On release or cancel, the outside listener runs first and focus then returns to the
			// field. The case falls through to default, which only breaks.
			switch(action){
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(clearTouchListener != null){
						clearTouchListener.onTouch(v, event);
					}
					if( editText!=null ){
						editText.requestFocus();
					}
					
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the icon's own touch handling still
			// runs and the outside listener's return value is ignored.
			return false;
		}
	};
	
	OnTouchListener opsTouchHandler = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same pattern as clearTouchHandler, but focus is not moved to the field.
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(opsTouchListener != null){
						opsTouchListener.onTouch(v, event);
					}
				default:
					break;
			}
			return false;
		}
	};

	/**
	 * Sets the label, hint and text; empty values are left unchanged.
	 * 
	 * @param label
	 * @param hint
	 * @param text
	 */
	public void setFields(CharSequence label, CharSequence hint,
			CharSequence text) {
		// Each value is applied only when non-empty, so null keeps the current label, hint or
		// text.
		if(!TextUtils.isEmpty(label)) {
			labelView.setText(label);
		}
		if (!TextUtils.isEmpty(hint)) {
			// The hint is also stored because onTextChanged clears it and later restores it.
			hintText = hint;
			editText.setHint(hint);
		}
		if(!TextUtils.isEmpty(text)){
			editText.setText(text);
		}
	}
	
	public void setData(CharSequence text){
		// Because this goes through setFields, empty text leaves the current text in place,
		// whereas setText("") clears it.
		setFields(null, null , text);
	}
	
	public void setData(int id){
		setData(getResources().getString(id));
	}

	/**
	 * Sets the text of edit view
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		editText.setText(text);
	}

	/**
	 * Sets the text of edit view
	 * 
	 * @param text
	 */
	public void setText(int text) {
		editText.setText(text);
	}

	/**
	 * Gets the text of edit view
	 * 
	 * @return
	 */
	public CharSequence getText() {
		return editText.getText();
	}
	
	public void setThreshold(int threshold){
		editText.setThreshold(threshold);
	}

	public boolean isTextEmpty() {
		return TextUtils.isEmpty(editText.getText());
	}

	public AutoCompleteTextView getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_view:
			// A tap on an unfocused field focuses it and puts the caret at the end of the text.
			if (!editText.hasFocus()) {
				editText.requestFocus();
				editText.setSelection(editText.length());
			}
			break;
		}
	}

	/**
	 * Set text change listener
	 * 
	 * @param listener
	 */
	public void setTextChangedListener(TextWatcher listener) {
		userTextWatcher = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (userTextWatcher != null) {
			userTextWatcher.afterTextChanged(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (userTextWatcher != null) {
			userTextWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text brings back the stored hint and any other text sets it to "", so the hint
		// shows only while the field is empty.
		editText.setHint(TextUtils.isEmpty(s) ? hintText : "");
		if (userTextWatcher != null) {
			userTextWatcher.onTextChanged(s, start, before, count);
		}
	}
	
	/**
	 * Tag stored by obtainFocus and only printed in onFocusChange.
	 */
	private String mTest;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        System.out.println("onFocusChange hasFocus = " + hasFocus + ", this = " + this + ", mTest = " + mTest);
        // Gaining focus puts the caret at the end and asks the InputMethodManager to show the
        // keyboard for the field; losing focus moves the caret to the start.
        if (hasFocus) {
            editText.setSelection(editText.length());
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editText, 0);
        } else {
            editText.setSelection(0);
        }
    }

    public void obtainFocus(String test) {
        mTest = test;
        System.out.println("obtainFocus this = " + this + ", test = " + test);
        // onFocusChange runs once focus actually moves to the field.
        editText.requestFocus();
    }
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		ViewParent parent = getParent();
		if (parent instanceof RoundLinearLayout) {
			((RoundLinearLayout) parent).updateChildBackgrounds();
		}
	}
	
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // Disabling also hides the ops icon and enabling shows it, which overrides any earlier
        // setOpsViewVisible.
        opsView.setVisibility(enabled ? VISIBLE : GONE);
    }
}

/*
 * Wraps a search text field with icon, cancel and clear buttons and passes search events to an
 * OnSearchListener. onFinishInflate looks up and wires the children, so the view must be inflated
 * from a layout with those ids before other methods run. Every text change resubmits the trimmed
 * filter, and so do the icon and the Enter key. The cancel button hides the keyboard and reports
 * cancellation.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.alibaba.cloudmail.R;

public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener{
	
    private static final String TAG = SearchView.class.getSimpleName();

	private AutoCompleteTextView mEditView;
	
	private ImageView mSearchIcon;
	private View mCancelButton;
	private View mClearButton;
	
	private OnSearchListener mSearchListener;
	
	/**
	 * Callbacks raised by this view; with no listener set, submit, cancel and touch events are
	 * dropped.
	 */
	public static interface OnSearchListener {
		void onSubmitSearch(String filter);
		void onCancelSearch();
		void beforeSearch();
		void onFinishSearch();
	}
	
	public void setOnSearchListener(OnSearchListener listener) {
		this.mSearchListener = listener;
	}
	
	public SearchView(Context context) {
	    this(context, null);
	}
	

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditView = (AutoCompleteTextView) findViewById(R.id.search_edit);
		mSearchIcon = (ImageView) findViewById(R.id.search_icon);
		mCancelButton = findViewById(R.id.cancel_button);
		mClearButton = findViewById(R.id.clear_button);
		
		// Setup the text view and button.
		mSearchIcon.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		
	    mEditView.setOnTouchListener(this);
	    mEditView.setOnKeyListener(mTextKeyListener);
        mEditView.addTextChangedListener(this);
	}
	
	public void hideCancelButton() {
	    mCancelButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchIcon) {
			submitSearch();
		} else if (v == mCancelButton) {
			cancelSearch();
		} else if (v == mClearButton) {
			// Clearing the text also fires onTextChanged, which submits an empty filter.
			mEditView.setText("");
			mClearButton.setVisibility(View.GONE);
		}
	}
	
	public void setSearchFilter(String filter) {
		// Fires onTextChanged, so setting a filter also submits it.
		mEditView.setText(filter);
	}
	
	public String getSearchFilter() {
	    return mEditView.getText().toString().trim();
	}
	
	private void submitSearch() {
		if (mSearchListener != null) {
			// Leading and trailing whitespace is stripped, so " a " submits "a" and text of only
			// spaces submits an empty string.
			String filter = mEditView.getText().toString().trim();
			mSearchListener.onSubmitSearch(filter);
		}
	}
	
	private void cancelSearch() {
	    hideSoftInput();
		if (mSearchListener != null) {
			mSearchListener.onCancelSearch();
		}
	}
	
    public void delayedShowSoftInput() {
        // Defers showSoftInput by 200 ms on this view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 200L);
    }
    
    public void showSoftInput() {
        // The keyboard is requested only if the field actually took focus.
        boolean success = mEditView.requestFocus();
        if (success) {
        	final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
        			Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(mEditView, 0);
        }
    }
	
	public void hideSoftInput() {
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
        // Skips the hide call when the input method is not active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
	}
    
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    hideSoftInput();
	    // mEditView is null if the view was never inflated, since only onFinishInflate sets it.
	    if (mEditView != null) {
	        mEditView.removeTextChangedListener(this);
	    }
	}
    
    OnKeyListener mTextKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handle = false;
            // Enter submits only on key release and only when the trimmed text is not empty, and
            // the key is then consumed. Other keys, and any key on blank text, pass through.
            if (TextUtils.getTrimmedLength(mEditView.getText()) > 0 && event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) { // 捕捉通用快捷键
                case KeyEvent.KEYCODE_ENTER:
                    submitSearch();
                    handle = true;
                    break;
                }
            }
            return handle;
        }
    };
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event, moves included, calls beforeSearch; returning false leaves the
        // field's own touch handling in place.
        if (mSearchListener != null) {
            mSearchListener.beforeSearch();
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while there is text, whitespace included.
        if (s != null && s.length() > 0) {
            mClearButton.setVisibility(View.VISIBLE);
        }
        else {
            mClearButton.setVisibility(View.GONE);
        }
        submitSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public <T extends ListAdapter & Filterable> void setAutoCompleteTextAdapter(T adapter){
        // Ignored before inflation, when mEditView has not yet been looked up.
        if(mEditView != null){
            mEditView.setAdapter(adapter);
        }
    }
}

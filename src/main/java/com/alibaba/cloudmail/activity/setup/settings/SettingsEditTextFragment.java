/*
 * Fragment holding one EditText. It shows a hint and starting text, puts the title bar texts on
 * the host once the activity exists, and exposes the typed text through getValue, which the
 * hosting activity reads when the user goes back.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;

public class SettingsEditTextFragment extends Fragment {
	private Fragment parentFragment = null;
	private int requestCode = -1;
	
	private String backTitle;
	private String title;
	private String nextTitle;
	
	private String hint;
	private String initialValue;

	private EditText editText;
	
	/**
	 * For the fragment manager's restore; the host replaces the restored fragment with a new one.
	 */
	public SettingsEditTextFragment() {
		super();
	}
	
	public SettingsEditTextFragment(
		Fragment parentFragment, int requestCode,
		String backTitle, String title, String nextTitle,
		String hint, String initialValue
	) {
		super();
		this.backTitle = backTitle;
		this.title = title;
		this.nextTitle = nextTitle;
		this.hint = hint;
		this.initialValue = initialValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_edittext_fragment, container, false);

		editText = (EditText) ViewFinder.findView(view, R.id.edit_text);
		editText.setHint(hint);
		editText.setText(initialValue);
		// Moves the cursor to the end of the starting text, so typing appends to it rather than
		// inserting at the front.
		editText.setSelection(editText.length());
		
		return view;
	}

	/**
	 * Pushes the stored titles to the host's title bar; the host must be an
	 * AccountTitleBarBaseActivity, or the cast throws ClassCastException.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AccountTitleBarBaseActivity) getActivity()).setTitleBarTexts(this.backTitle, this.title, this.nextTitle);
	}
	
	/**
	 * Reads the live field, so it works only after onCreateView has set editText; before that it
	 * throws NullPointerException.
	 */
	public final String getValue() {
		return editText.getText().toString();
	}
	
	public interface SettingsListResult {
		
	}
}

/*
 * Shows a two-button confirm dialog. The title, body text and a flag that hides the cancel button
 * travel in the fragment's argument bundle, which newInstance builds. The layout, style and view
 * ids are looked up by name through SDKResource at runtime. The button labels and the listener
 * live only in fields, not in the bundle, so they must be set before onCreateView runs. Each
 * button calls the listener with true for OK or false for cancel, then dismisses the dialog.
 */
package com.alibaba.securitysdk.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.securitysdk.common.SDKResource;

/**
 * A simple {@link DialogFragment} subclass. Use the
 * {@link SDKDialogFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class SDKDialogFragment extends DialogFragment {

	// the fragment initialization parameters
	private static final String ARG_TITLE = "param1";
	/**
	 * Bundle keys only; initView reads the values back under the same keys.
	 */
	private static final String ARG_CONTENT = "param2";
	private static final String ARG_NOCANCEL = "param3";

	/**
	 * Optional label overrides; null keeps the text the layout already has.
	 */
	private CharSequence cancelText;
	private CharSequence okText;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment SDKDialogFragment.
	 */
	public static SDKDialogFragment newInstance(String title, String details,
			boolean nocancel) {
		// The arguments set here are what initView reads, so a fragment made without newInstance
		// has no bundle to read.
		SDKDialogFragment fragment = new SDKDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CONTENT, details);
		args.putBoolean(ARG_NOCANCEL, nocancel);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only the two button handlers call this, before dismissing: true from OK, false from cancel.
	 */
	public interface CommonDialogListener {
		public void onDismiss(boolean isOk);
	}

	private CommonDialogListener mListener;

	public void SetCommonDialogListener(CommonDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; state must
	 * come from the arguments.
	 */
	public SDKDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window title is removed because the layout has its own title view; the theme id is
		// resolved by name at runtime.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				SDKResource.getStyle(getActivity(), "sdk_dialog"));// 自定义Style
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(SDKResource.getLayout(getActivity(),
				"sdk_common_dialog"), container, false);

		initView(view);
		return view;
	}

	private void initView(View view) {
		// The title is set only when one was passed; otherwise the layout's own text stays.
		if (null != getArguments().getString(ARG_TITLE)) {
			TextView title = (TextView) view.findViewById(SDKResource.getId(
					getActivity(), "sdk_dialog_title"));
			title.setText(getArguments().getString(ARG_TITLE));
		}
		TextView content = (TextView) view.findViewById(SDKResource.getId(
				getActivity(), "sdk_dialog_content"));
		content.setText(getArguments().getString(ARG_CONTENT));
		TextView ok = (TextView) view.findViewById(SDKResource.getId(
				getActivity(), "sdk_dialog_ok"));
		// setOkViewText and setCancelViewText take effect only if called before this runs.
		if(null != okText){
		    ok.setText(okText);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener)
					mListener.onDismiss(true);
				// Unlike dismiss(), this also works after the host's state has been saved, without
				// throwing.
				dismissAllowingStateLoss();
			}
		});
		TextView cancle = (TextView) view.findViewById(SDKResource.getId(
				getActivity(), "sdk_dialog_cancel"));
		if(null != cancelText){
		    cancle.setText(cancelText);
		}
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener)
					mListener.onDismiss(false);
				dismissAllowingStateLoss();
			}
		});
		// With nocancel true the cancel button is GONE, so OK is the only button left.
		if (getArguments()
				.getBoolean(ARG_NOCANCEL)) {
			cancle.setVisibility(View.GONE);
		}
	}

	public void setOkViewText(CharSequence text){
	    okText = text;
	}
	
	public void setCancelViewText(CharSequence text){
	    cancelText = text;
	}

}

/*
 * Shows an error message and a scanned product code in a dialog, with a search button that records
 * a click, opens a search list and dismisses the dialog. The factory stores both strings as
 * arguments that onCreateView reads back into two text views. Each lifecycle callback reports the
 * same fixed page name to UserTrackHelper, so create, resume, pause and destroy are tracked for
 * this dialog.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibServerErrorDialogFragment extends KaDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserTrackHelper.onCreatePage(pageName);

	}

	@Override
	public void onResume() {
		super.onResume();
		UserTrackHelper.onResumePage(pageName);

	}

	@Override
	public void onPause() {
		super.onPause();
		UserTrackHelper.onPausePage(pageName);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserTrackHelper.onDestroyPage(pageName);

	}

	/**
	 * Although declared after the lifecycle methods, it is initialised at construction, before
	 * onCreate runs, so every tracking call sees it. The search click reports it with "_search"
	 * appended.
	 */
	private String pageName = "huoyansdk_barcode_nobarcode";

	/**
	 * The keys "Error" and "productCode" must match the reads in onCreateView.
	 */
	public static KakaLibServerErrorDialogFragment newInstance(String error, String productCode) {
		KakaLibServerErrorDialogFragment dialogFragment = new KakaLibServerErrorDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Error", error);
		bundle.putString("productCode", productCode);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String error = getArguments().getString("Error");
		String productCode = getArguments().getString("productCode");
		View contentView = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_server_error_dialog", R.layout.activity_file_select), container,
				false);

		TextView textView = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorTitle", R.style.Base_Widget_AppCompat_ActionButton));
		textView.setText(error);
		TextView textViewError = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductErrorBarcode", R.style.Base_Widget_AppCompat_ActionButton_CloseMode));
		textViewError.setText(productCode);

		View top_right_btn = contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonProductError2Search", R.style.Base_Widget_AppCompat_ActionButton_Overflow));
		top_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserTrackHelper.onButtonClick(pageName + "_search");
				// The search-list helper gets a null second argument, and the dialog is dismissed
				// only after the helper returns.
				KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(getActivity(), null);
				KakaLibServerErrorDialogFragment.this.dismiss();
			}
		});
		return contentView;
	}

	/**
	 * Empty: clicks routed to this fragment as a listener do nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}

/*
 * Shows a dialog telling the user the scanned product is not on the server, with the given title
 * displayed. newInstance puts the title and a product code into the arguments, and onCreateView
 * reads back only the title. Each lifecycle callback reports the same page name to
 * UserTrackHelper, so create, resume, pause and destroy events are recorded as one page.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

/** 商品没上传到服务器提示
 * 
 * 
 *
 */
public class KakaLibProductNotInServerErrorDialogFragment extends KaDialogFragment {
	
	//标签
	private String pageName="huoyansdk_barcode_nosearch";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserTrackHelper.onCreatePage(pageName);
	}
	
	@Override
	public void onResume() {
		// Each lifecycle override calls super first and reports the tracking event after it.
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
	
	
	
	
	public static KakaLibProductNotInServerErrorDialogFragment newInstance(
			String Title,String productCode) {
		KakaLibProductNotInServerErrorDialogFragment fragment = new KakaLibProductNotInServerErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("Title", Title);
		args.putString("productCode", productCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing title argument gives null, which the text view shows as empty text.
		String Title = getArguments().getString("Title");

		View mLayout = inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_not_in_server_dialog", 0),
				container, false);

		TextView textViewProductTitle = (TextView) mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductTitle", R.style.Base_Widget_AppCompat_ActionBar_TabText));
		textViewProductTitle.setText(Title);
		
		
		return mLayout;
	}

	

}

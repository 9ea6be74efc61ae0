/*
 * Shows a full-screen, frameless, translucent dialog advertising a companion app, whose one button
 * either opens that app or sends the user to its download page. onCreate sets the style,
 * onCreateView inflates the layout looked up by name, and onResume picks the button text and click
 * action from whether the package named in string resources is installed. Because the check runs
 * on every resume, coming back to the dialog after installing the app switches the button from
 * download to open.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

/**
 * 货样广告
 *
 */

public class KakaLibHuoyanADDialogFragment extends KaDialogFragment {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run in onCreate, before the dialog is built, for the frameless
		// translucent theme to take effect.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
			View mLayout  = inflater.inflate(
					KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_huoyan_ad_layout", R.layout.abc_list_menu_item_checkbox),
					container, false);
			// Setting even a null listener marks the background view clickable, so taps on the
			// background are consumed there instead of reaching views behind it.
			mLayout.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "relativeLayoutHuoyanADBg", R.style.RtlOverlay_Widget_AppCompat_Search_DropDown)).setOnClickListener(null);
			return mLayout;
	}
	
	
	@Override
	public void onResume() {
	
		Button huoyanDownloadButton = (Button) getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "buttonDownloadHuoyan", R.style.Base_TextAppearance_AppCompat_Caption));
		// The install result is captured as final so the click handler acts on the value seen at
		// this resume.
		final boolean isHuoyanInstalled = KaKaLibUtils.isAppInstalled(getActivity(),getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.string.abc_action_bar_home_description)));
		
		if (isHuoyanInstalled){
			huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_huoyan_ad_open", R.string.status_bar_notification_info_overflow));
		}else{
			huoyanDownloadButton.setText(KakaLibResourceUtil.getStringIdByName(getActivity(),"kakalib_huoyan_ad_download", 0));
		}
		
		huoyanDownloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KakaLibLog.Logd("TAG", "huoyanDownloadButton  clicked,isHuoyanInstalled" + isHuoyanInstalled);
				// The dialog is dismissed first in both branches; then the app is opened by
				// package name, or a tracking event is sent and the download page opened.
				dismiss();
				if(isHuoyanInstalled){
					KaKaLibUtils.openApp(getActivity(), getActivity().getString(KakaLibResourceUtil.getStringIdByName(getActivity(), "kakalib_kaka_package_name", R.string.abc_action_bar_home_description)));
				}else {
					UserTrackHelper.onButtonClick("huoyansdk_main_down");
					KaKaLibUtils.openHuoyanDownloadPage(getActivity());
				}
			}
		});
		super.onResume();
	}
	
	
	
	}

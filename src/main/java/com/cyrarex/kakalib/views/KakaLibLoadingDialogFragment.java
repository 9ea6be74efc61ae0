/*
 * Shows a loading indicator dialog, choosing between a plain system ProgressBar and a library
 * layout with a frame-animated image according to KaKaLibConfig.useSystemProgressDialog.
 * newInstance builds a new fragment with an empty argument bundle on each call, and onResume
 * starts the frame animation only when the library layout is in use.
 */
package com.cyrarex.kakalib.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/**
 * 加载中
 *
 */
public class KakaLibLoadingDialogFragment extends KaDialogFragment {

	public static KakaLibLoadingDialogFragment newInstance() {
		KakaLibLoadingDialogFragment fragment = new KakaLibLoadingDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
      
		if (KaKaLibConfig.useSystemProgressDialog) {
			return new ProgressBar(getActivity());
		}else {
			return inflater
					.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_loading_progress", R.layout.abc_screen_content_include),
							container, false);
		}
		
	}

	@Override
	public void onResume() {
		// Checks the same flag as onCreateView, because only the inflated layout has the image
		// view; its drawable must be an AnimationDrawable for the cast to succeed.
		if (!KaKaLibConfig.useSystemProgressDialog) {
			AnimationDrawable anim = (AnimationDrawable) ((ImageView) getView()
					.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "loadingImageView", 0))).getDrawable();
			anim.start();
		}
		super.onResume();
	}

	

}

/*
 * Shows a dialog saying the scanned poster was not matched, by inflating one layout looked up by
 * name. newInstance creates the fragment lazily and keeps it in a static field, so every caller
 * receives the same object.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

/** 扫描的海报未匹配
 * 
 *
 */
public class KakaLibPosterNotMatchDialogFragment extends KaDialogFragment {

	/**
	 * Set on the first newInstance call and never cleared in this class.
	 */
	private static KakaLibPosterNotMatchDialogFragment posterNotMatchDialogFragment;
	public static KakaLibPosterNotMatchDialogFragment newInstance() {
		if (posterNotMatchDialogFragment == null) {
			posterNotMatchDialogFragment= new KakaLibPosterNotMatchDialogFragment();
		}
		return posterNotMatchDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(
				KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_poster_not_match_dialog", R.layout.abc_screen_toolbar), 
				container, false);
	}
	
}

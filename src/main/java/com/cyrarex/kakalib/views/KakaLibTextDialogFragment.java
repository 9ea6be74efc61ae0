/*
 * Shows a single text message in a dialog, with an optional color and size. The setters only store
 * values in fields, and onCreateView applies them when it builds the view. Calls made after the
 * view exists therefore do not change it. Because the values are not in the arguments, a fragment
 * re-created by the system loses them.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibTextDialogFragment extends KaDialogFragment {
	/**
	 * Zero means keep the layout's color, so fully transparent black cannot be chosen.
	 */
	private  int textColor;
	/**
	 * Zero or negative means keep the layout's text size.
	 */
	private int textSize;
	/**
	 * 设置文本颜色
	 * **/
	public  void setTextColor(int color){
		textColor =color;
	}
	
	/**
	 * 设置文本大小，单位sp
	 * **/
	public  void setTextSize(int size){
		textSize =size;
	}
	public static KakaLibTextDialogFragment newInstance(String text) {
		KakaLibTextDialogFragment dialogFragment = new KakaLibTextDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Text", text);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String text = getArguments().getString("Text");
		View contentView = inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_one_text_msg_dialog", R.layout.abc_screen_simple), container,
				false);
		TextView textView = (TextView) contentView.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "aaa", R.style.Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem));
		// opaque ARGB colors are negative ints, so any non-zero value counts as set
		if(textColor!=0){
			textView.setTextColor(textColor);
		}
		if(textSize>0){
			textView.setTextSize(textSize);
		}
		textView.setText(text);

		return contentView;
	}
}

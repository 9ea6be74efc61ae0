/*
 * Shows an array of Emojicon values in an adapter view, one inflated emojicon_item cell per
 * position, with each emoji drawn by an EmojiconTextView at a fixed 30dp size. Cell width and
 * height come from setDimesionSize and are applied only when a cell is first inflated, so it must
 * be called before the adapter view builds its cells. Recycled cells keep their ViewHolder and
 * layout params.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.emoji.Emojicon;
import com.alibaba.openim.demo.util.AndTools;

class EmojiAdapter extends ArrayAdapter<Emojicon> {
	
	private static final String TAG = "EmojiAdapter";
	
	private int mItemWidth;
	private int mItemHeight;

	public EmojiAdapter(Context context, Emojicon[] emojis) {
		super(context, R.layout.emojicon_item, emojis);
		Log.d(TAG, "data length = " + emojis.length);
	}
	

	public void setDimesionSize(int width, int height) {
		mItemWidth = width;
		mItemHeight = height;
	}

	
	class ViewHolder {
		EmojiconTextView icon;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) {
			// With a null root the inflated view gets no layout params, so the null branch below
			// normally builds fresh ones from mItemWidth and mItemHeight.
			convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.icon = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
			convertView.setTag(holder);
			
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
			} else if (layoutParams.width != mItemWidth) {
				layoutParams.width = mItemWidth;
				layoutParams.height = mItemHeight;
			}
			
			convertView.setLayoutParams(layoutParams);
		}

		Emojicon emoji = getItem(position);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		// Recomputed on every bind, so 30dp is converted to pixels for the current screen density
		// each time.
		int emojiSize = AndTools.dp2px(getContext(), 30.0F);
		holder.icon.setEmojiconSize(emojiSize);
		holder.icon.setText(emoji.getEmoji());
		
		Log.d(TAG, "emoji = " + emoji.getEmoji() + ", position = " + position);
		
		return convertView;
	}
}

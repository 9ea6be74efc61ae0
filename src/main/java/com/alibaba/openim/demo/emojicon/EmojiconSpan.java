/*
 * An image span that loads its drawable resource on the first getDrawable call, sets it to a
 * square of mSize pixels and keeps it. If loading throws, the drawable stays null and the next
 * call tries again.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

class EmojiconSpan extends DynamicDrawableSpan {
	private final Context mContext;
	private final int mResourceId;
	private final int mSize;
	private Drawable mDrawable;

	public EmojiconSpan(Context context, int resourceId, int size) {
		mContext = context;
		mResourceId = resourceId;
		mSize = size;
	}

	@Override
	public Drawable getDrawable() {
		if (mDrawable == null) {
			try {
				mDrawable = mContext.getResources().getDrawable(mResourceId);
				mDrawable.setBounds(0, 0, mSize, mSize);
			} catch (Exception e) {
				// swallow
			}
		}
		return mDrawable;
	}
}

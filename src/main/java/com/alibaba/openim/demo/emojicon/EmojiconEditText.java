/*
 * EditText that turns emoji characters into emoji images as text is entered. Each change passes
 * only the inserted range to EmojiconHandler.addEmojis2, using mEmojiconSize. That size comes from
 * the emojiconSize attribute, or from the text size when the attribute is missing or the view is
 * built in code.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.alibaba.openim.demo.R;

public class EmojiconEditText extends EditText {
	
	private static final String TAG = "EmojiconEditText";
	private int mEmojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        mEmojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        a.recycle();

        // Re-setting the current text fires onTextChanged again, so text set in XML is converted
        // at the size just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Deletions insert nothing, so they skip conversion.
        if (lengthAfter > 0) {
            EmojiconHandler.addEmojis2(getContext(), getText(), start, lengthAfter, mEmojiconSize);
        }
    }

    @Override
    public boolean performLongClick() {
        try {
            return super.performLongClick();
        } catch (ClassCastException e) {
            Log.e(TAG, "perform long click error");
            return false;
        }
    }

	/**
	 * Affects only text inserted afterwards; emoji already converted keep their old size.
	 */
	public void setEmojiconSize(int emojiconSize) {
		mEmojiconSize = emojiconSize;
	}
}

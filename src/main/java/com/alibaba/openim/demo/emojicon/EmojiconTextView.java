/*
 * A TextView that shows bracketed emoji tokens as images. Each setText copies the text into a
 * SpannableStringBuilder and lets EmojiconHandler.addEmojis add spans of mEmojiconSize pixels.
 * Views built in code take the text size as the emoji size. Views inflated from XML read the
 * emojiconSize attribute and fall back to EMOJI_DEFAULT_SIZE.
 */
package com.alibaba.openim.demo.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.openim.demo.R;

public class EmojiconTextView extends TextView {
	private static final String TAG = "EmojiconTextView";
	private int mEmojiconSize;
	/**
	 * Given in dp and scaled to pixels once per process by the first init.
	 */
	private static int EMOJI_DEFAULT_SIZE = 26;
	private static boolean sInit = false;

	public EmojiconTextView(Context context) {
		super(context);
		init(null);
	}

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
		if (!sInit) {
			float density = getContext().getResources().getDisplayMetrics().density;
			if (density != 1.0f) {
				// Assigning back to an int truncates. For example, density 1.5 gives 39 px, and
				// density 2.75 gives 71.5, which becomes 71 px.
				EMOJI_DEFAULT_SIZE *= density;
			}
			sInit = true;
		}
        if (attrs == null) { //代码中new的view，使用textSize
            this.mEmojiconSize = (int) getTextSize();
        } else { //xml中配置的控件,使用配置的emojiconSize
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, EMOJI_DEFAULT_SIZE);
            a.recycle();
        }

        // Text set before init ran, while mEmojiconSize was still 0, gets spanned again at the
        // final size.
        setText(getText());
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
		if(text == null){
			text = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize);
		super.setText(builder, type);
	}

	@Override
	public boolean performLongClick() {
		try {
			return super.performLongClick();
		} catch (ClassCastException e) {
			Log.e(TAG, "perform long click error");
		}
		return false;
	}

	/**
	 * Only affects text set later. Text already shown keeps its spans at the old size.
	 */
	public void setEmojiconSize(int pixelSize) {
		mEmojiconSize = pixelSize;
	}
}

/*
 * A Button that centres its left compound drawable and its text as one block: before the normal
 * draw it shifts the canvas right by half of the width left over after the text, the drawable and
 * the padding between them.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button
{

	public DrawableCenterButton(Context context) {
		super(context);
	}
	 		 
	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 		 
	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	 		 
	@Override 		 
	protected void onDraw(Canvas canvas)
	{
		Drawable[] drawbles = getCompoundDrawables();
		if (drawbles != null) {
			// Index 0 of the compound drawables is the left one; with no left drawable the button
			// draws unshifted.
			Drawable drawableLeft = drawbles[0];
			if (drawableLeft != null) {
				float textWidth = this.getPaint().measureText(this.getText().toString()) ;
				int drawablePadding = this.getCompoundDrawablePadding();
				// Example: width 200, text 80, drawable 24 and padding 8 give a body of 112 and a
				// shift of (200 - 112) / 2 = 44.
				float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
				canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
			}
		}

		super.onDraw(canvas);
	}
	 
}

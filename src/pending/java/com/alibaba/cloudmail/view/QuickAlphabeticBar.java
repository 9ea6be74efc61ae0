/*
 * Side bar of 27 index letters, '#' then A to Z, drawn in equal slots; touching a slot moves a
 * list to the position mapped for that letter and shows the letter in a separate text view while
 * the finger is down. init must run first to find that text view and create the handler, and the
 * setters supply the list, the letter map and the height used to turn touch y into a slot.
 */
package com.alibaba.cloudmail.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

import java.util.HashMap;

/**
 * 列表快速定位时的字母侧边栏
 *
 */
public class QuickAlphabeticBar extends ImageButton
{
    private String letters[] = { "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };
    private ListView list;
    private Handler mHandler;
    Paint paint = new Paint();
    boolean touching = false;
    int selectedIndex = -1;
    /**
     * Maps a letter to its item position in the list, not counting header views.
     */
    private HashMap<String,Integer> positionMap;
    private TextView mDialogText;
    /**
     * Height that touch y is divided by; onDraw uses the view's own height instead, so a touch
     * lands on the drawn letter only when the two agree.
     */
    private float barHeight;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    public final void init(Activity ctx) {
        mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
        mDialogText.setVisibility(INVISIBLE);

        mHandler = new Handler();
    }

    public final void setListView(ListView _list) {
	    list = _list;
    }

    public final void setPositionMap(HashMap<String, Integer> pMap) {
	    positionMap = pMap;
    }

    public final void setBarHeight(float height) {
        barHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    final int action = event.getAction();
	    final float y = event.getY();
	    final int oldSelectedIndex = selectedIndex;
	    // e.g. barHeight 540 gives 20 pixels per letter, so y 45 maps to index 2, 'B'; a y just
	    // above the top, such as -5, truncates to 0.
	    final int index = (int) (y / (barHeight / letters.length));

	    if (index >= 0 && index < letters.length) {
	        String key = letters[index];
            if (positionMap.containsKey(key)) {
	            int pos = positionMap.get(key);
	            // Map positions exclude headers, so the header count is added; the row is placed
	            // at the list's top edge.
	            if (list.getHeaderViewsCount() > 0) {
	                list.setSelectionFromTop(pos + list.getHeaderViewsCount(), 0);
	            } else {
	                list.setSelectionFromTop(pos, 0);
	            }
            }

            // The text updates even for a letter with no map entry, where the list stays put.
            mDialogText.setText(letters[index]);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // index >= 0 lets "#" at slot 0 be highlighted too.
                if (oldSelectedIndex != index && index >= 0 && index < letters.length) {
                    selectedIndex = index;
                    invalidate();
                }
                // Showing and hiding are posted to the handler, so they run after the current
                // event is handled.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mDialogText && mDialogText.getVisibility() == View.INVISIBLE) {
                                mDialogText.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != index && index >= 0 && index < letters.length) {
                    selectedIndex = index;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                touching = false;
                // -1 matches no slot, so the next redraw draws no highlight.
                selectedIndex = -1;
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mDialogText && mDialogText.getVisibility() == View.VISIBLE) {
                                mDialogText.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                }
                break;
        }

		return super.onTouchEvent(event);
	}

    @Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer slots: a height of 540 gives 20 pixels, and letter i has its baseline at the
        // bottom of its slot, 20 * (i + 1).
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#475261"));

            Context context = getContext();
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    14, (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics()));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#00BFFF"));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset so the highlight color and fake bold of the selected letter do not carry over
            // to the next one.
            paint.reset(); // 重置
        }
    }
}

/*
 * Draws a vertical strip of index letters (by default # and A to Z). On touch it maps the finger's
 * height to a letter, scrolls the bound ListView to that letter's position from alphaIndexer, and
 * shows the letter in an overlay TextView. bindOverlay supplies the overlay and the Handler that
 * shows and hides it, and setListView and setAlphaIndexer must be called before a touch can
 * scroll. selectedIndex is shared between touch handling and onDraw, which paints that letter
 * highlighted and bold.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.util2.DimensionUtils;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;

import java.util.Map;

public class QuickAlphabeticBar extends ImageButton {

    private TextView overlayText;
    private ListView listView;
    private Map<String, Integer> alphaIndexer;
    private Handler handler;
    private String letters[] = new String[] {"#", "A","B","C","D","E","F","G","H","I",
            "J","K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private int normalColor;
    private int highlightColor;
    Paint paint = new Paint();
    boolean touching = false;

    /**
     * Index of the letter under the finger, or -1 when there is none.
     */
    int selectedIndex = -1;

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    private void initColors(Context context) {
        normalColor = context.getResources().getColor(ColorIds.letter_normal);
        highlightColor = context.getResources().getColor(ColorIds.letter_highlight);
    }

    /**
     * Starts the overlay hidden. Without this call handler stays null, so the overlay is never
     * shown or hidden.
     */
    public void bindOverlay(View root) {
        overlayText = (TextView) root.findViewById(ContactIds.overlay_text);
        overlayText.setVisibility(View.INVISIBLE);
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length <= 0) {
            return;
        }
        // draw alphabet
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slot. With height 540 and 27 letters, singleHeight is 20, and
        // letter i is drawn with its baseline at 20 * (i + 1), the bottom of its slot.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {

            paint.setColor(normalColor);
            paint.setTextSize(DimensionUtils.convertDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 10));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);

            if (i == selectedIndex) {
                paint.setColor(highlightColor);
                paint.setFakeBoldText(true);
            }
            // Centers the letter horizontally by its measured width.
            float x = (width / 2) - (paint.measureText(letters[i]) / 2);
            float y = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], x, y, paint);
            // Clears the highlight colour and bold so they don't carry over to the next letter;
            // the loop sets the plain style again at its top.
            paint.reset();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        int height = getHeight();
        int singleHeight = height / letters.length;
        // Uses the same slot size as onDraw, so a touch at y = 45 with 20-pixel slots gives c = 2,
        // which is B in the default list.
        final int c = (int) (y / singleHeight);
        if (c > -1 && c < letters.length) {
            String key = letters[c];
            if (alphaIndexer != null && alphaIndexer.containsKey(key)) {
                int pos = alphaIndexer.get(key);
                // Positions in alphaIndexer count list items only, so the header count is added to
                // land on the right row.
                if (listView.getHeaderViewsCount() > 0) {
                    listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
                } else {
                    listView.setSelectionFromTop(pos, 0);
                }
            }
            if (overlayText != null && !TextUtils.isEmpty(letters[c])) {
                overlayText.setText(letters[c]);
            }
        }

        switch (action) {
            // ACTION_UP falls through into ACTION_CANCEL, so both clear the selection, hide the
            // overlay through the handler and redraw.
            case MotionEvent.ACTION_UP:
                touching = false;
                selectedIndex = -1;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                selectedIndex = -1;
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
                                overlayText.setVisibility(View.INVISIBLE);
                            }

                        }
                    });
                }
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Redraws only when the finger has moved to a different letter.
                if (oldSelectedIndex != c && c > -1 && c < letters.length) {
                    selectedIndex = c;

                    invalidate();
                }
                if (handler != null) {
                    // The visibility change is posted to the handler, so it runs after this event
                    // has been handled.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (overlayText != null && overlayText.getVisibility() == View.INVISIBLE) {
                                overlayText.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != c && c > -1 && c < letters.length) {
                    selectedIndex = c;

                    invalidate();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Used for both drawing and touch mapping, so the alphaIndexer keys must match these strings.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setAlphaIndexer(Map<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setListView(ListView _listView) {
        listView = _listView;
    }

}

/*
 * Draws an index bar over the right edge of the list and turns touches on it into jumps to
 * sections. The sections come from the adapter when it implements SectionIndexer; with none, or an
 * empty array, nothing is drawn and every touch goes to the list. draw and handleIndexTouch both
 * call layoutBar first, so the bar's rect follows the current view size. A down inside the bar is
 * taken by onInterceptTouchEvent, and touching and currentSection carry the gesture from event to
 * event and into the next draw, which paints the highlight and the preview box.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an index bar on its right edge: the bar lists the adapter's sections (the
 * adapter implements SectionIndexer), and touching a letter scrolls to that section and shows the
 * letter large in a preview box. Sizes are given in dp (text sizes in sp), colours as colour
 * resource ids.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /**
     * Sizes are kept in dp (text in sp) and turned into pixels by dp() and sp() on each draw and
     * touch, never stored as pixels.
     */
    private float indexTextSize = 12;
    private float indexBarWidth = 20;
    private float indexBarMargin = 5;
    private float indexBarCornerRadius = 5;
    /**
     * Alphas are fractions from 0 to 1, scaled to 0..255 when painting: 0.6 gives (int) (255 *
     * 0.6) = 153.
     */
    private float indexBarAlpha = 0.6f;
    private float indexBarHeightRate = 1f;
    /**
     * The defaults are colour values, while the setters take colour resource ids and resolve them
     * through color().
     */
    private int indexBarColor = Color.BLACK;
    private int indexTextColor = Color.WHITE;
    private int highlightTextColor = Color.GRAY;
    private boolean indexBarVisible = true;
    private boolean strokeVisible = true;
    private boolean highlightVisible;
    private float previewTextSize = 50;
    private float previewPadding = 5;
    private int previewColor = Color.BLACK;
    private int previewTextColor = Color.WHITE;
    private float previewAlpha = 0.4f;

    /**
     * -1 means no section has been chosen yet; scrollToSection sets it, and it is kept after the
     * touch ends, so a highlight stays on the last section picked.
     */
    private int currentSection = -1;
    /**
     * True from a down on the bar until up or cancel; draw shows the preview box only while it is
     * set.
     */
    private boolean touching;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Asked anew on each draw and touch, so a new adapter or a changed section list shows on the
     * next frame.
     */
    @Nullable
    private Object[] getSections() {
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            return ((SectionIndexer) adapter).getSections();
        }
        return null;
    }

    private void layoutBar() {
        // Example: a 1080 px wide view at density 3 with the defaults gives right = 1080 - 15 =
        // 1065 and left = 1065 - 60 = 1005; a height rate of 0.8 on a 1000 px view runs the bar
        // from 100 to 900.
        float height = getHeight() * indexBarHeightRate;
        float top = (getHeight() - height) / 2;
        float right = getWidth() - dp(indexBarMargin);
        barRect.set(right - dp(indexBarWidth), top, right, top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (!indexBarVisible || sections == null || sections.length == 0) {
            return;
        }
        layoutBar();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(indexBarColor);
        barPaint.setAlpha((int) (255 * indexBarAlpha));
        float radius = dp(indexBarCornerRadius);
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        // The outline reuses the bar colour at full alpha, so it shows as a solid border around
        // the translucent fill.
        if (strokeVisible) {
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setAlpha(255);
            canvas.drawRoundRect(barRect, radius, radius, barPaint);
        }

        textPaint.setTextSize(sp(indexTextSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Each section gets an equal share of the bar's height: 500 px over 25 sections gives 20
        // px slots.
        float slot = barRect.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            boolean highlighted = highlightVisible && i == currentSection;
            textPaint.setColor(highlighted ? highlightTextColor : indexTextColor);
            // Centres the text in its slot; ascent is negative, so with slot 20, ascent -11 and
            // descent 3 the baseline sits (20 + 11 - 3) / 2 = 14 px below the slot top.
            float baseline = barRect.top + slot * i + (slot - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, textPaint);
        }

        // The bounds check keeps a currentSection left from a longer section list from indexing
        // past the end.
        if (touching && currentSection >= 0 && currentSection < sections.length) {
            String letter = String.valueOf(sections[currentSection]);
            previewTextPaint.setTextSize(sp(previewTextSize));
            previewTextPaint.setColor(previewTextColor);
            previewTextPaint.setTextAlign(Paint.Align.CENTER);
            // The box is square, the text's line height plus padding on both sides, centred in the
            // whole view and rounded with the bar's corner radius.
            float size = previewTextPaint.descent() - previewTextPaint.ascent() + 2 * dp(previewPadding);
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            previewPaint.setColor(previewColor);
            previewPaint.setAlpha((int) (255 * previewAlpha));
            canvas.drawRoundRect(new RectF(left, top, left + size, top + size), radius, radius, previewPaint);
            float baseline = top + (size - previewTextPaint.ascent() - previewTextPaint.descent()) / 2;
            canvas.drawText(letter, getWidth() / 2f, baseline, previewTextPaint);
        }
    }

    /**
     * Returns true while a touch that began on the index bar goes on.
     */
    private boolean handleIndexTouch(MotionEvent event) {
        Object[] sections = getSections();
        if (!indexBarVisible || sections == null || sections.length == 0) {
            return false;
        }
        layoutBar();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bar returns false so the list scrolls and clicks as usual;
                // the moves that follow are ignored because touching stays false.
                if (!barRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                touching = true;
                scrollToSection(sections, event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    scrollToSection(sections, event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    invalidate();
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second pointer, are claimed only while a bar gesture
                // goes on.
                return touching;
        }
    }

    private void scrollToSection(Object[] sections, float y) {
        // Maps the finger's height to a slot and clamps it, so a finger above or below the bar
        // picks the first or last section: with 20 px slots, y 105 px below the bar top gives
        // section 5.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        currentSection = section;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        // With a LinearLayoutManager the section's first item is put at the top of the list; other
        // managers only scroll it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true on a down inside the bar keeps the children from getting the gesture, and
        // the rest of it comes to onTouchEvent.
        if (handleIndexTouch(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a bar gesture in progress or a new down is offered to the bar; anything else goes
        // straight to the list's own scrolling.
        if (touching || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (handleIndexTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each setter stores its value in the matching field and redraws; sizes stay in the dp or sp
     * the field keeps and are converted only when used.
     */
    public void setIndexTextSize(int sp) {
        indexTextSize = sp;
        invalidate();
    }

    public void setIndexbarWidth(float dp) {
        indexBarWidth = dp;
        invalidate();
    }

    public void setIndexbarMargin(float dp) {
        indexBarMargin = dp;
        invalidate();
    }

    public void setPreviewPadding(int dp) {
        previewPadding = dp;
        invalidate();
    }

    public void setIndexBarCornerRadius(int dp) {
        indexBarCornerRadius = dp;
        invalidate();
    }

    public void setIndexBarTransparentValue(float alpha) {
        indexBarAlpha = alpha;
        invalidate();
    }

    public void setIndexbarHeightRate(float rate) {
        indexBarHeightRate = rate;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved at once.
     */
    public void setIndexBarColor(int colorRes) {
        indexBarColor = color(colorRes);
        invalidate();
    }

    public void setIndexBarTextColor(int colorRes) {
        indexTextColor = color(colorRes);
        invalidate();
    }

    public void setIndexbarHighLightTextColor(int colorRes) {
        highlightTextColor = color(colorRes);
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        highlightVisible = visible;
        invalidate();
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    public void setPreviewTextSize(int sp) {
        previewTextSize = sp;
        invalidate();
    }

    public void setPreviewColor(int colorRes) {
        previewColor = color(colorRes);
        invalidate();
    }

    public void setPreviewTextColor(int colorRes) {
        previewTextColor = color(colorRes);
        invalidate();
    }

    public void setPreviewTransparentValue(float alpha) {
        previewAlpha = alpha;
        invalidate();
    }
}

/*
 * Draws a draggable thumb on the right edge of a ListView child and keeps the thumb and the list
 * in step. When the list scrolls, onScroll places the thumb in proportion to the first visible
 * item, shows it and posts FadeTask. FadeTask later narrows and fades the thumb over 200 ms, with
 * draw passes driving each frame until the thumb is hidden. A press on the thumb is intercepted,
 * and each move sets thumbOffset; scrollToFraction then maps that fraction to a list position,
 * using the section starts when the wrapped adapter is a SectionAdapter. The scrollable flag
 * allows one list jump per scroll report.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.util2.ViewUtils2;

import app.resource.DrawableRes;
import app.resource.StyleableAttrs;

/**
 * 手动定义快速滚动视图的代码
 */

public class CustomFastScrollView extends FrameLayout implements OnScrollListener,
        OnHierarchyChangeListener {

    /**
     * Last first-visible index seen by onScroll; the fade timer is restarted only when this
     * changes.
     */
    private int lastFirstVisible;

    /**
     * Cleared by scrollToFraction and set again by onScroll, so a drag makes at most one list jump
     * until the list reports the scroll it caused.
     */
    private boolean scrollable;

    // 表示是否显示滑块
    private boolean thumbVisible;
    // 表示是否显示section的提示文字
    private boolean showSectionText;
    // 表示是否按下
    private boolean pressed;
    // 表示是否正在拖动
    private boolean dragging;

    /**
     * Read from layout attributes in init, 0 when absent.
     */
    private int marginY;
    private int marginX;
    private int textPadding;
    // 表示文本的字号
    private float textSize;

    private RectF trackRect;

    private ListView listView;

    private OnCustomScrollListener scrollListener;

    private Drawable pressedThumb;
    private Drawable normalThumb;

    /**
     * Header count of a HeaderViewListAdapter; added to every selected position because section
     * positions refer to the wrapped adapter.
     */
    private int headerCount;
    /**
     * Top of the thumb in this view, kept within 0..getHeight()-thumbHeight; draw translates the
     * canvas by it.
     */
    private int thumbOffset;
    private int thumbHeight;
    private int thumbWidth;
    private Handler handler;

    // 表示滑块的边界是否需要重新设置
    private boolean boundsDirty;

    private String sectionText;

    private Paint paint;
    /**
     * Filled together by getSections, and only when the wrapped adapter implements SectionAdapter;
     * that adapter must also be a BaseAdapter for the cast to succeed.
     */
    private Object[] sections;
    private BaseAdapter adapter;
    private FadeTask fadeTask;

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray at = context.obtainStyledAttributes(attrs, StyleableAttrs.FAST_SCROLL_VIEW);
            marginY = at.getDimensionPixelSize(StyleableAttrs.FAST_SCROLL_VIEW_MARGIN_Y, 0);
            marginX = at.getDimensionPixelSize(StyleableAttrs.FAST_SCROLL_VIEW_MARGIN_X, 0);
            textSize = at.getDimensionPixelSize(StyleableAttrs.FAST_SCROLL_VIEW_TEXT_SIZE, 0);
            textPadding = at.getDimensionPixelSize(StyleableAttrs.FAST_SCROLL_VIEW_TEXT_PADDING, 0);
            at.recycle();
        }

        Resources res = context.getResources();

        handler = new Handler();
        // mutate() gives this view its own drawable state, so the alpha changes made while fading
        // do not reach other users of the same resources.
        setThumbDrawables(res.getDrawable(DrawableRes.FAST_SCROLL_THUMB).mutate(),
                res.getDrawable(DrawableRes.FAST_SCROLL_THUMB_PRESSED).mutate());

        scrollable = true;
        // FrameLayout skips its own drawing by default; this makes draw() run so the thumb gets
        // painted.
        setWillNotDraw(false);
        // Listening to its own child changes is how the ListView is found and hooked up.
        setOnHierarchyChangeListener(this);

        trackRect = new RectF();

        fadeTask = new FadeTask();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void cancelPress() {
        // A synthetic cancel makes the list drop the press it started from the same DOWN once the
        // thumb takes the gesture.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        listView.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void hideThumb() {
        thumbVisible = false;
        invalidate();
    }

    /**
     * Unwraps a header adapter first; if the inner adapter is not a SectionAdapter, the earlier
     * adapter and sections stay as they were.
     */
    private void getSections() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionAdapter) {
            this.adapter = (BaseAdapter) adapter;
            sections = ((SectionAdapter) this.adapter).getSections();
        }
    }

    // 根据滑块位置的比例定位到listview中对应的位置
    private void scrollToFraction(float fraction) {
        // Example: with four sections, fraction 0.6 gives section 2; if section 2 starts at 30 and
        // section 3 at 50, the span 0.5..0.75 maps 0.6 to 30 + 20*0.1/0.25 = 38.
        int scrolledTo;
        int count = listView.getCount();

        scrollable = false;
        int section;
        if (sections != null && sections.length > 1) {
            int nSections = sections.length;
            // Fraction 1.0 would give nSections, hence the clamp.
            section = (int) (fraction * nSections);
            if (section >= nSections) {
                section = nSections - 1;
            }

            SectionAdapter adapter = (SectionAdapter) this.adapter;
            int pos = adapter.getPositionForSection(section);
            int nextSection = section + 1;
            int nextSectionPos = section < nSections - 1 ? adapter.getPositionForSection(nextSection)
                    : count;
            // An empty section has the same start as the next one and would give a zero span, so
            // the search moves back to the nearest earlier section with a different start, or
            // keeps the section if none exists.
            if (nextSectionPos == pos) {
                // 向前查找起始位置不同的section
                int prevSection = section;
                int prevPos = pos;
                while (prevSection > 0) {
                    prevSection--;
                    prevPos = adapter.getPositionForSection(prevSection);
                    if (prevPos != pos) {
                        section = prevSection;
                        break;
                    }
                }
                pos = prevPos;
            }
            // 跳过起始位置与下一个section相同的section
            for (int i = nextSection + 1; i < nSections
                    && adapter.getPositionForSection(i) == nextSectionPos; ++i) {
                nextSection++;
            }

            float sectionFraction = section / (float) nSections;
            float nextFraction = nextSection / (float) nSections;
            // nextSection stays above section, so the divisor is never zero.
            scrolledTo = pos + (int) ((nextSectionPos - pos) * (fraction - sectionFraction)
                    / (nextFraction - sectionFraction));

            if (scrolledTo > (count - 1)) {
                scrolledTo = count - 1;
            }

            // Offset 0 puts the chosen item at the top edge.
            listView.setSelectionFromTop(scrolledTo + headerCount, 0);
        } else {
            // With fewer than two sections the position is plain proportional: 0.25 of 200 items
            // is item 50.
            scrolledTo = (int) (fraction * count);
            listView.setSelectionFromTop(scrolledTo + headerCount, 0);
            section = -1;
        }
        if (section >= 0) {
            sectionText = sections[section].toString();
            // A label made of one space switches the section text off.
            showSectionText = !(sectionText.length() == 1 && sectionText.charAt(0) == ' ')
                    && section < sections.length;
        } else {
            showSectionText = false;
        }
    }

    /**
     * The thumb has a fixed size of 42×36 dp whatever the drawable size; boundsDirty lets onScroll
     * reset the bounds.
     */
    private void setThumbDrawables(Drawable normal, Drawable pressed) {
        pressedThumb = pressed;
        normalThumb = normal;
        thumbWidth = ViewUtils2.dpToPx(getContext(), 42);
        thumbHeight = ViewUtils2.dpToPx(getContext(), 36);
        boundsDirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!thumbVisible) {
            return;
        }

        int offset = thumbOffset;

        int right = getWidth();

        // paddings will be set according to the alpha value
        // 这里是用来优化时间动画，进行淡出的处理的
        int alpha = 255;

        // Bounds sit at y 0; the thumb is moved into place by translating the canvas.
        if (!fadeTask.fading || dragging) {
            normalThumb.setBounds(right - thumbWidth, 0, right, thumbHeight);
            pressedThumb.setBounds(right - thumbWidth, 0, right, thumbHeight);
            boundsDirty = true;
        } else {
            // Alpha 192 narrows the thumb to 192/255 of its width at full opacity; below 127 the
            // drawable alpha is doubled (100 gives 200), so narrowing and fading both end at 0.
            alpha = fadeTask.getAlpha();
            if (alpha < 127) {// 执行到这里时，就应是需要处理透明度了
                normalThumb.setAlpha(2 * alpha);
                pressedThumb.setAlpha(2 * alpha);
            }

            // 执行到这里，需要开始调整右侧边的空间，设置出一个透明的效果，与fadeTask是有关联的
            int paddings = thumbWidth * alpha / 255;
            normalThumb.setBounds(right - paddings, 0, right, thumbHeight);
            pressedThumb.setBounds(right - paddings, 0, right, thumbHeight);
            boundsDirty = true;
        }

        canvas.translate(0, offset);
        if (pressed) {
            pressedThumb.draw(canvas);
        } else {
            normalThumb.draw(canvas);
        }

        canvas.translate(0, -offset);

        // Unless a drag is showing section text, a fully faded thumb is hidden here; otherwise
        // only the thumb strip is invalidated, which produces the next frame.
        if (!dragging || !showSectionText) {
            if (alpha == 0) {
                fadeTask.fading = false;// 停止
                hideThumb();
            } else {
                // update no more than visible region
                invalidate(right - thumbWidth, offset, right, offset + thumbHeight);
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // This view takes over the list's scroll listener and forwards each callback to
        // scrollListener.
        if (child instanceof ListView) {
            listView = (ListView) child;
            listView.setOnScrollListener(this);
            getSections();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == listView) {
            listView = null;
            adapter = null;
            sections = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        // Only a DOWN on a visible thumb is taken; returning true sends it and the rest of the
        // gesture to onTouchEvent, while the list keeps every other touch.
        if (thumbVisible && me.getAction() == MotionEvent.ACTION_DOWN) {// 进行按下的事件，看是否要进行触摸
            if (me.getX() > getWidth() - thumbWidth && me.getY() >= thumbOffset
                    && me.getY() <= thumbOffset + thumbHeight) {
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // A maxIndex of 0 or less means all items fit, so the offset stays unchanged.
        int maxIndex = totalItemCount - visibleItemCount;
        if (maxIndex > 0 && !dragging) {
            // Example: height 1000 px, thumb 100 px, 50 items with 10 visible gives maxIndex 40,
            // and a first visible item of 20 puts the thumb at 900*20/40 = 450.
            thumbOffset = (getHeight() - thumbHeight) * firstVisibleItem / maxIndex;

            if (boundsDirty) {
                // adjust scroll button bounds
                int right = getWidth();
                normalThumb.setBounds(right - thumbWidth, 0, right, thumbHeight);
                pressedThumb.setBounds(right - thumbWidth, 0, right, thumbHeight);
                boundsDirty = false;

            }
        }

        scrollable = true;

        if (firstVisibleItem == lastFirstVisible) {
            return;
        }
        lastFirstVisible = firstVisibleItem;

        // invoke the fading task
        if (!thumbVisible || fadeTask.fading) {
            thumbVisible = true;
            normalThumb.setAlpha(255);
            pressedThumb.setAlpha(255);// default:仅仅是重置为不透明
        }

        // No timer is posted during a drag; the UP handler posts one after release.
        handler.removeCallbacks(fadeTask);
        fadeTask.fading = false;
        if (!dragging) {
            // 如果需要持续隐藏，可以在onScrollStateChanged中添加一个对dragging位false以及开始scroll的初始化任务的处理
            // 这里的表现就是一开始即使停放在上面，直到动了一下，后面才开始计时的
            handler.postDelayed(fadeTask, 1500);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (normalThumb != null) {
            normalThumb.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
        if (pressedThumb != null) {
            pressedThumb.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (me.getX() > getWidth() - thumbWidth && me.getY() >= thumbOffset
                    && me.getY() <= thumbOffset + thumbHeight) {
                dragging = true;
                pressed = true;
                // Retries getSections in case the adapter was set after the list was added.
                if (adapter == null && listView != null) {
                    getSections();
                }
                cancelPress();

                return true;
            }
        } else if (me.getAction() == MotionEvent.ACTION_UP
                || me.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                pressed = false;
                // 当手指放开时
                handler.removeCallbacks(fadeTask);
                handler.postDelayed(fadeTask, 1000);

                return true;
            }
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                int viewHeight = getHeight();
                // Keeps the finger 10 px above the thumb's bottom edge, then clamps the thumb
                // inside the view.
                thumbOffset = (int) me.getY() - thumbHeight + 10;
                if (thumbOffset < 0) {
                    thumbOffset = 0;
                } else if (thumbOffset + thumbHeight > viewHeight) {
                    thumbOffset = viewHeight - thumbHeight;
                }
                if (scrollable) {
                    scrollToFraction((float) thumbOffset / (viewHeight - thumbHeight));
                }
                invalidate();

                return true;
            }
        }

        return super.onTouchEvent(me);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CustomFastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setOnCustomFastScrollListener(OnCustomScrollListener l) {
        scrollListener = l;
    }

    public interface OnCustomScrollListener {

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * Implemented by the list adapter, under any header wrapper; getPositionForSection gives the
     * adapter position where a section starts.
     */
    public interface SectionAdapter {

        public Object[] getSections();

        public int getPositionForSection(int section);
    }

    /**
     * 执行时，主要是为了处理透明度的变化
     */
    public class FadeTask implements Runnable {

        long startTime;

        // 动画持续时间
        long duration;
        // NOTE: 这里应该是标识着是否需要有这个影藏得动画效果
        boolean fading;

        /**
         * 中间处理透明度的表达式
         */
        int getAlpha() {
            if (!fading) {
                return 255;
            }

            long now = SystemClock.uptimeMillis();
            if (now <= startTime + duration) {
                // Example: 50 ms into a 200 ms fade gives 255 - 63 = 192.
                return (int) (255 - 255 * (now - startTime) / duration);
            } else {
                return 0;
            }
        }

        // 动画开始时的一些属性初始化
        void start() {
            duration = 200;
            startTime = SystemClock.uptimeMillis();
            fading = true;
        }

        @Override
        public void run() {
            // The first run after the delay starts the fade; draw then keeps it going.
            if (!fading) {
                start();
                invalidate();// 主动唤醒，并进行重绘
            }

            // The hide branch runs only if the fade had already ended.
            if (getAlpha() > 0) {
                int offset = thumbOffset;
                int right = getWidth();
                invalidate(right - thumbWidth, offset, right, offset + thumbHeight);
            } else {
                fading = false;
                hideThumb();
            }
        }
    }

}

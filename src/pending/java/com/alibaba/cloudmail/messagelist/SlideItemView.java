/*
 * Lays out its children side by side with the first one off-screen to the left, and moves them by
 * scrolling the whole row during a slide gesture. SlideInterface callbacks drive it: onSlideBegin,
 * then onSlide for each movement delta, then onSlideEnd, or onSlideDisabled. onSlide compares the
 * scroll offset with a quarter and a half of the row width to switch the background color and the
 * right-side icon. onSlideEnd dispatches a MessageController.MessageInfo for the threshold
 * reached, carrying the ShortMessage from the message_data_tag tag, then animates back to scroll
 * zero with the SlideScroller that computeScroll steps each frame. A shared divider is drawn at
 * the bottom.
 */
package com.alibaba.cloudmail.messagelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideInterface;
import com.alibaba.cloudmail.activity.listitemslide.SlideScroller;

/**
 * this layout is used to display SlideItemView for listView
 * 
 */

@SuppressLint("Recycle")
public class SlideItemView extends ViewGroup implements SlideInterface {

    /**
     * Divider bitmap and rects are static, loaded by the first instance and shared by every row.
     */
    private static Bitmap dividerBitmap;

    private static Rect sourceRect;

    private static Rect destRect;

    /**
     * Replaced in place by its pixel value once, e.g. 60 dp at density 1.5 becomes 90.
     */
    private static int leftInset = 60;

    private static int rightInset = 10;

    private static boolean initialized = false;

    private int maxFlingVelocity;

    /**
     * Animates the row back to rest after a release, using a bounce interpolator.
     */
    private SlideScroller scroller;

    private View leftView;

    /**
     * Measured width of the left view; scroll offsets beyond its negative flip the left icon.
     */
    private int leftWidth;

    private View middleView;

    private View rightView;

    private int rightWidth;

    /**
     * Records whether the left icon currently shows its flipped image, so it changes only once per
     * crossing of the threshold.
     */
    private boolean leftMarked = false;

    private int scrollOffset = 0;

    private boolean slideStarted = false;

    private int lastScroll = 0;

    /**
     * Width given to MATCH_PARENT children when they are measured at inflate time, before the row
     * has a size of its own.
     */
    private int screenWidth;

    /**
     * Copied into messageInfo.pinned on release, and it also selects reminderType 1 when true or 2
     * when false.
     */
    public boolean pinned;

    public SlideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    /**
     * init inner views
     */
    public SlideItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        scroller = new SlideScroller(getContext(), new BounceInterpolator());
        // When the scroller finishes, the row is forced to scroll 0,0 so it ends exactly at rest.
        scroller.setFinishAction(new Runnable() {

            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });

        // shared divider resources, created once
        if (!initialized) {
            initialized = true;
            dividerBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.list_line);
            // convert to px
            leftInset = toPx(leftInset);
            rightInset = toPx(rightInset);
            sourceRect = new Rect();
            destRect = new Rect();
            // Spans the whole bitmap, so drawing stretches it into destRect.
            sourceRect.set(0, 0, dividerBitmap.getWidth(), dividerBitmap.getHeight());
        }
    }

    private int toPx(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * init children views
     */
    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {

        // The children are measured here so that leftWidth and rightWidth are known before the
        // first layout pass; each id must exist in the layout.
        super.onFinishInflate();

        leftView = findViewById(R.id.left_item_view);
        measureChild(leftView);
        leftWidth = leftView.getMeasuredWidth();

        middleView = findViewById(R.id.middle_item_view);
        measureChild(middleView);

        rightView = findViewById(R.id.right_item_view);
        measureChild(rightView);
        rightWidth = rightView.getMeasuredWidth();
    }

    public final View getLeftView() {
        return leftView;
    }

    public final View getMiddleView() {
        return middleView;
    }

    public final View getRightView() {
        return rightView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // An exception while drawing the children is logged and swallowed, so the divider is
            // still drawn.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Log.e("SlideItemView", String.valueOf(e.getMessage()));
        }

        // scrollX is added so the divider keeps its on-screen position while the row content
        // slides.
        int left = getScrollX() + leftInset;
        int top = getHeight() - 1;
        int right = getScrollX() + getWidth() - rightInset;
        int bottom = getHeight();

        destRect.set(left, top, right, bottom);

        canvas.drawBitmap(dividerBitmap, sourceRect, destRect, null);
    }

    /**
     * Missing layout params count as match_parent by wrap_content. A match_parent width is
     * measured as exactly screenWidth. Other widths go through getChildMeasureSpec with an
     * unspecified zero-size parent, giving an exact spec for fixed sizes and an unbounded one for
     * wrap_content. A positive height is exact; any other height is unspecified.
     */
    private void measureChild(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec;
        if (lp.width == LayoutParams.MATCH_PARENT) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = getChildMeasureSpec(0, 0, lp.width);
        }
        int childHeightSpec = getChildMeasureSpec(0, 0, lp.width);

        if (lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's own size comes from the default super measurement, so child heights never
        // change it. Children are then measured again: a positive width is exact, a match_parent
        // width takes the row's measured width, and other widths are unconstrained.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int wms, hms;
            if (lp.width > 0) {
                wms = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                wms = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            } else {
                wms = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
            }
            if (lp.height > 0) {
                hms = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                hms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(wms, hms);
        }
    }

    /**
     * positioning child views
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With widths 80, 720 and 120, the children occupy [-80,0), [0,720) and [720,840). Hidden
        // children are skipped, but child 0's width still sets the start. Each child is centered
        // vertically, so a 60 px child in a 100 px row starts at 20.
        final int count = getChildCount();

        int left = 0;
        left = -getChildAt(0).getMeasuredWidth();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int offset = (getMeasuredHeight() - childHeight) / 2;

            child.layout(left, offset, left + childWidth, offset + childHeight);
            left += childWidth;
        }
    }

    /**
     * Clickable and focusable are switched off when sliding is disabled and back on at begin and
     * end.
     */
    private void setSlideEnabled(boolean enabled) {
        this.setClickable(enabled);
        this.setFocusable(enabled);
    }

    /**
     * track scroller
     */
    @Override
    public void computeScroll() {
        // While the scroller runs, each frame scrolls to its current point and posts another
        // invalidate, which brings the next call here.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public final void onSlideDisabled() {
        setSlideEnabled(false);
    }

    @Override
    public final void onSlideBegin() {
        Log.d("SlideItemView", "begin slide this = " + this);
        // Clears any pressed highlight once a drag starts.
        setPressed(false);
        setSlideEnabled(true);
    }

    @Override
    public final void onSlide(float delta) {

        // Moving the content with the finger means scrolling opposite to delta, clamped so this
        // method never leaves scrollX below zero: with scrollX 10 and delta 30, 10 - 30 is
        // negative and the row snaps to 0.
        if (getScrollX() - (float) delta < 0) {
            scrollTo(0, getScrollY());
        } else {
            scrollBy((int) -delta, getScrollY());
        }

        // The row's tag must hold a ShortMessage; the left branch reads its mRead field.
        ShortMessage message = (ShortMessage) getTag(R.id.message_data_tag);
        int x = getScrollX();
        int width = getMeasuredWidth();

        if (x < 0) {
            if (x < -leftWidth && !leftMarked) {
                leftMarked = true;
                ((ImageView) leftView).setImageResource(message.mRead == 1 ? R.drawable.alm_token_unread
                        : R.drawable.alm_token_read);
            } else if (x > -leftWidth && leftMarked) {
                ((ImageView) leftView).setImageResource(message.mRead == 1 ? R.drawable.alm_token_read
                        : R.drawable.alm_token_unread);
                leftMarked = false;
            }
        } else if (x > 0) {
            Log.d("SlideItemView", "width = " + width + ", scrollX = " + x);
            // For width 720, scrollX above 360 shows the long color and icon, above 180 the short
            // ones, and up to 180 the default color with the short icon.
            if (x > (width >> 1)) {
                Log.d("SlideItemView", "far than 1/2 width");
                this.setBackgroundColor(getContext().getResources().getColor(
                        R.color.action_slide_long_color));
                ((ImageView) rightView).setImageResource(R.drawable.alm_left_slide_long_icon);
            } else if (x > (width >> 2)) {
                Log.d("SlideItemView", "far than 1/4 width");
                this.setBackgroundColor(getContext().getResources().getColor(
                        R.color.action_slide_short_color));
                ((ImageView) rightView).setImageResource(R.drawable.alm_left_slide_short_icon);
            } else {
                this.setBackgroundColor(getContext().getResources().getColor(
                        R.color.action_slide_default_color));
                ((ImageView) rightView).setImageResource(R.drawable.alm_left_slide_short_icon);
            }
        }
    }

    @Override
    public final void onSlideEnd(VelocityTracker vtracker) {
        // The release always targets scroll 0; duration is 1.75 ms per pixel, so scrollX 400 gives
        // delta -400 and 700 ms.
        int x = 0;
        int duration = 0;

        setPressed(false);
        setSlideEnabled(true);

        lastScroll = x;
        int scrollX = getScrollX();
        int delta = x - scrollX;

        duration = (int) (Math.abs(delta) * 1.75f);

        int width = getMeasuredWidth();
        int first = width >> 2;
        int second = width >> 1;

        // At half the width or more, flags 256 is dispatched; from a quarter up to half, flags
        // 128; below a quarter nothing is dispatched. Either message takes the tagged ShortMessage
        // as payload.
        if (scrollX >= second) {
            MessageController.MessageInfo messageInfo = new MessageController.MessageInfo();
            messageInfo.flags = 256L;
            ShortMessage message1 = (ShortMessage) getTag(R.id.message_data_tag);
            messageInfo.pinned = pinned;
            messageInfo.reminderType = pinned ? 1 : 2;
            messageInfo.payload = message1;
            MessageController.getInstance(getContext()).dispatch(messageInfo);
        } else if (scrollX >= first) {
            MessageController.MessageInfo messageInfo = new MessageController.MessageInfo();
            messageInfo.flags = 128L;

            ShortMessage message = (ShortMessage) getTag(R.id.message_data_tag);
            messageInfo.pinned = pinned;
            messageInfo.reminderType = pinned ? 1 : 2;
            messageInfo.payload = message;
            MessageController.getInstance(getContext()).dispatch(messageInfo);
        }

        // The return animation runs whether or not an action was dispatched.
        scroller.startScroll(scrollX, 0, delta, 0, duration);
        invalidate();
        Log.d("SlideItemView", "onEnd this = " + this);
    }
}

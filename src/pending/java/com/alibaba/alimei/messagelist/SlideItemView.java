/*
 * A list row that lays its three children side by side, with the first placed off-screen to the
 * left, and reveals actions by scrolling horizontally. A SlideInterface driver calls onSlideStart
 * and onSlideBegin, then onSliding for each finger move, and finally onSlideEnd. onSliding scrolls
 * the row and changes the right icon and background color by how far it has moved. onSlideEnd
 * dispatches a MessageController event once the scroll passes a quarter or half of the width, then
 * animates the row back to rest with a SlideScroller. computeScroll steps that animation, and the
 * scroller's finish callback snaps the scroll to 0.
 */
package com.alibaba.alimei.messagelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.alibaba.alimei.activity.SlideInterface;
import com.alibaba.alimei.activity.scroll.SlideScroller;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.cloudmail.R;

/**
 * Children must carry the ids left_item_view, middle_item_view and right_item_view, and
 * left_item_view and right_item_view are cast to ImageView while sliding.
 */
@SuppressLint("Recycle")
public class SlideItemView extends ViewGroup implements SlideInterface {

    /**
     * Shared by all rows and not final, so dispatchDraw recreates it if it is ever null.
     */
    static Paint dividerPaint = new Paint();
    /**
     * Used as a raw pixel height with no density conversion.
     */
    private static int itemHeight;
    /**
     * Converted from dp to px by the first instance; every later row uses the converted value.
     */
    private static int dividerInset = 72;
    private static int dividerMargin = 10;

    private static boolean sizesInitialized = false;

    /**
     * Copied into each dispatched event, where it also picks swipeMode 1 when true and 2 when
     * false.
     */
    public boolean swipeEnabled;

    /**
     * Gates both onSliding and the divider drawing.
     */
    public boolean swiping;

    private View leftView, middleView, rightView;
    /**
     * True while the left icon shows the opposite read state, so the icon is swapped once per
     * crossing and not on every move.
     */
    private boolean leftIconToggled = false;
    /**
     * Measured once after inflation and used as the scroll target when the left or right view is
     * revealed.
     */
    private int leftViewWidth;
    private int rightViewWidth;
    private boolean dividerEnabled = false;
    /**
     * Used as the exact width for MATCH_PARENT children in measureView.
     */
    private int screenWidth;
    private SlideScroller scroller;

    static {
        dividerPaint.setColor(Color.LTGRAY);
        itemHeight = 36;
    }

    public SlideItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.25 gives 22.5 + 0.5 = 23.
     */
    private int dpToPx(int dip) {
        final float scale = getResources().getDisplayMetrics().density;
        int px = (int) (dip * scale + 0.5f);
        return px;
    }

    public SlideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        // The bounce interpolator makes the return animation overshoot and settle.
        scroller = new SlideScroller(getContext(), new BounceInterpolator());

        // Snapping to (0, 0) when the animation finishes leaves the row exactly at rest, whatever
        // value the bounce ended on.
        scroller.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        });

        if (!sizesInitialized) {
            sizesInitialized = true;
            dividerInset = dpToPx(dividerInset);
            dividerMargin = dpToPx(dividerMargin);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children can be found by id only after inflation completes.
        initChildViews();
    }

    private void initChildViews() {
        leftView = findViewById(R.id.left_item_view);
        // Sets this view's own layout height to itemHeight; nothing happens while it has no layout
        // params yet.
        applyItemHeight(this, 1);
        measureView(leftView);
        leftViewWidth = leftView.getMeasuredWidth();

        middleView = findViewById(R.id.middle_item_view);
        measureView(middleView);

        rightView = findViewById(R.id.right_item_view);
        measureView(rightView);
        rightViewWidth = rightView.getMeasuredWidth();

    }

    private void applyItemHeight(View itemView, int progress) {
        ViewGroup.LayoutParams params = SlideItemView.this.getLayoutParams();
        if (params != null) {
            params.height = itemHeight;
            itemView.setLayoutParams(params);
        }
    }

    public View getLeftView() {
        return leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public View getRightView() {
        return rightView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The line is drawn only mid-swipe, 2 px above the bottom, and shifted by getScrollX so it
        // stays in view while the row scrolls.
        if (swiping && dividerEnabled) {

            int startX = dividerInset + getScrollX();
            int startY = getHeight() - 2;
            int endX = getScrollX() + getWidth();
            int endY = startY;

            if (dividerPaint == null) {
                dividerPaint = new Paint();
                dividerPaint.setColor(Color.LTGRAY);
            }
            canvas.drawLine(startX, startY, endX, endY, dividerPaint);
        }
    }

    /**
     * Pre-measures a child before any layout pass so its width can be read. MATCH_PARENT takes the
     * full screen width exactly. A fixed width stays exact, and other sizes are measured
     * unconstrained. A positive height is exact, and otherwise the child takes its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec;
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        }

        int childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size, which MATCH_PARENT children then copy as
        // their exact width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec;
            if (params.width > 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.UNSPECIFIED);
            }

            int childHeightSpec = 0;
            int lpHeight = params.height;
            if (lpHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();

        // the first child starts left of the visible area
        int childLeftLocation = -1 * getChildAt(0).getMeasuredWidth();
        int childTopLocation = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            // GONE children are skipped and do not advance the x position.
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // Each child is centered vertically within the row's measured height.
            childTopLocation = (getMeasuredHeight() - childHeight) / 2;

            childView.layout(childLeftLocation, childTopLocation, childLeftLocation + childWidth,
                    childTopLocation + childHeight);
            childLeftLocation += childWidth;
        }
    }

    private void setClickFocusEnable(boolean b) {
        this.setClickable(b);
        this.setFocusable(b);
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step moves the scroll and requests another
        // frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void startSlideAnimation(int direct, int value, boolean justAnim) {

        // Direction -1, 0 or 1 picks a target scroll of -leftViewWidth, 0 or rightViewWidth, and
        // dX is that target minus the current scroll.
        int direction = clampDirection(direct);
        int scrollX = getScrollX();
        int dX = 0;

        switch (direction) {
            case -1:
                dX = -leftViewWidth;
                break;
            case 0:
                dX = 0;
                break;
            case 1:
                dX = rightViewWidth;
                break;
            default:
                break;
        }
        dX = dX - scrollX;

        // Outside justAnim the speed is 1.75 ms per pixel: returning from scrollX 200 gives dX
        // -200 and a 350 ms animation.
        int duration = justAnim ? 300 : (int) (1.75f * Math.abs(dX));

        int measuredWidth = getMeasuredWidth();
        int longThreshold = measuredWidth >> 1;
        int shortThreshold = measuredWidth >> 2;
        // The half-width test runs first, so a row 1080 px wide dispatches type 256 at scrollX 540
        // or more and type 128 from 270 to 539. The event carries the snippet stored in the view's
        // message_data_tag.
        if (scrollX >= longThreshold) {
            MessageController.MessageEvent messageEvent = new MessageController.MessageEvent();
            messageEvent.type = 256L;
            MailSnippetModel headerData = (MailSnippetModel) this
                    .getTag(R.id.message_data_tag);
            messageEvent.swipeEnabled = swipeEnabled;
            messageEvent.swipeMode = swipeEnabled ? 1 : 2;
            messageEvent.snippet = headerData;
            MessageController.getInstance(getContext()).dispatch(messageEvent);
        } else if (scrollX >= shortThreshold) {
            MessageController.MessageEvent messageEvent = new MessageController.MessageEvent();
            messageEvent.type = 128L;
            MailSnippetModel headerData = (MailSnippetModel) this
                    .getTag(R.id.message_data_tag);
            messageEvent.swipeEnabled = swipeEnabled;
            messageEvent.swipeMode = swipeEnabled ? 1 : 2;
            messageEvent.snippet = headerData;
            MessageController.getInstance(getContext()).dispatch(messageEvent);
        }

        scroller.startScroll(scrollX, 0, dX, 0, duration);
        invalidate();
    }

    /**
     * Limits the value to the range -1 to 1, so any larger magnitude acts as a full reveal to that
     * side.
     */
    private int clampDirection(int direction) {
        if (direction > 1) {
            direction = 1;
        } else if (direction < -1) {
            direction = -1;
        }
        return direction;
    }

    @Override
    public void onSlideStart(int startPosition, SmoothListView listView) {
        // Click and focus are turned off while a slide may be starting.
        setClickFocusEnable(false);
    }

    @Override
    public void onSlideBegin(int startPosition, SmoothListView listView) {
        Log.d("SlideItemView", "begin slide this = " + this);
        // Clears any pressed highlight the touch left behind and turns click and focus back on.
        this.setPressed(false);
        setClickFocusEnable(true);
    }

    @Override
    public void onSliding(int y, float f) {
        if (swiping) {
            // A move that would push the scroll below 0 snaps to 0 instead, so the row never
            // scrolls past its rest position toward the left.
            if (getScrollX() - f < 0f) {
                scrollTo(0, getScrollY());
            } else {
                scrollBy((int) (-f), getScrollY());
            }

            MailSnippetModel headerData = (MailSnippetModel) this.getTag(R.id.message_data_tag);
            int scrollX = getScrollX();
            int measuredWidth = getMeasuredWidth();

            if (scrollX < 0) {
                // Past the left view's width the icon swaps to the opposite read-state token, and
                // it swaps back when dragged inside that width again.
                if (scrollX < -leftViewWidth && !leftIconToggled) {
                    int iconId = headerData.isRead ? R.drawable.alm_token_unread
                            : R.drawable.alm_token_read;
                    leftIconToggled = true;
                    ((ImageView) leftView).setImageResource(iconId);
                } else if (scrollX > -leftViewWidth && leftIconToggled) {
                    int iconId = headerData.isRead ? R.drawable.alm_token_read
                            : R.drawable.alm_token_unread;
                    ((ImageView) leftView).setImageResource(iconId);
                    leftIconToggled = false;
                }
            } else if (scrollX > 0) {
                int shortThreshold = measuredWidth >> 2;
                int longThreshold = measuredWidth >> 1;

                Log.d("SlideItemView", "width = " + measuredWidth + ", scrollX = " + scrollX);

                int iconId = -1;
                if (scrollX > longThreshold) {
                    Log.d("SlideItemView", "far than 1/2 width");
                    this.setBackgroundColor(getContext().getResources().getColor(
                            R.color.action_slide_long_color));
                    iconId = R.drawable.alm_left_slide_long_icon;
                } else if (scrollX > shortThreshold) {
                    Log.d("SlideItemView", "far than 1/4 width");
                    this.setBackgroundColor(getContext().getResources().getColor(
                            R.color.action_slide_short_color));
                    iconId = R.drawable.alm_left_slide_short_icon;
                } else {
                    this.setBackgroundColor(getContext().getResources().getColor(
                            R.color.action_slide_default_color));
                    iconId = R.drawable.alm_left_slide_short_icon;
                }
                ((ImageView) rightView).setImageResource(iconId);
            }
        }
    }

    @Override
    public void onSlideEnd(int startPosition, VelocityTracker velocityTracker) {
        System.err.println("onEndSlide--->>");
        this.setPressed(false);
        setClickFocusEnable(true);
        startSlideAnimation(0, 0, false);
        Log.d("SlideItemView", "onEnd this = " + this);
    }

    @Override
    public void onSlideReleased(int startPosition) {
    }

    @Override
    public void onSlideCancelled(int startPosition) {
    }
}

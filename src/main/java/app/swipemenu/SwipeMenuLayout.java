/*
 * Builds a list row in which a content view and a SwipeMenuView sit side by side in a FrameLayout,
 * and horizontal drags slide the content aside to reveal the menu. onSwipeTouch takes the touch
 * events passed to it, feeds a GestureDetectorCompat to spot flings, lays both children out at the
 * finger's distance through applyOffset while moving, and on release chooses smoothOpen or
 * smoothClose. Those start one of two ScrollerCompat animations, and computeScroll steps the
 * active one through applyOffset until it ends. menuState is 0 for closed and 1 for open;
 * swipeDirection 0 reveals the menu from the right edge, 1 from the left.
 */
package app.swipemenu;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.ScrollerCompat;

import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SwipeMenuLayout extends FrameLayout {
    /**
     * When AndroidInstantRuntime.support reports that this hook handles a method's key, that
     * method passes its receiver and arguments to ipc$dispatch and returns that result instead of
     * running its own body.
     */
    private static transient IpChange $ipChange;
    private Interpolator closeInterpolator;
    private ScrollerCompat closeScroller;
    private View contentView;
    private int downX;
    /**
     * Negative because a leftward fling in direction 0 has negative velocityX. Computed while
     * fields initialise, after super() has set the Context, so getContext() inside dpToPx already
     * works.
     */
    private int flingThreshold = -dpToPx(500);
    private GestureDetectorCompat gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * 0 closed, 1 open. Set by smoothOpen, smoothClose and resetMenu, and read by computeScroll to
     * pick which scroller to step.
     */
    private int menuState = 0;
    private SwipeMenuView menuView;
    private ScrollerCompat openScroller;
    private Interpolator openInterpolator;
    private int position;
    /**
     * Signed pixel distance the close animation covers; computeScroll subtracts the scroller's
     * progress from it so the offset runs down to 0.
     */
    private int scrollOrigin;
    /**
     * False by default, so onSwipeTouch ignores every event until setSwipEnable(true) is called.
     */
    private boolean swipeEnabled;
    private int swipeDirection;
    private int swipeThreshold = dpToPx(15);
    /**
     * Set by the gesture listener on a qualifying fling, cleared on each down, and read when the
     * finger lifts.
     */
    private boolean swiped;
    private int viewType;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator, Interpolator openInterpolator, int swipeDirection) {
        super(contentView.getContext());
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        this.contentView = contentView;
        this.menuView = menuView;
        this.menuView.setLayout(this);
        this.swipeDirection = swipeDirection;
        init();
    }

    private int dpToPx(int dp) {
        IpChange ipChange = $ipChange;
        // TypedValue unit 1 is COMPLEX_UNIT_DIP, so the value scales by screen density: with
        // density 2.0, 15 becomes 30. The cast truncates any fraction.
        return AndroidInstantRuntime.support(ipChange, "1742911906") ? ((Integer) ipChange.ipc$dispatch("1742911906", new Object[]{this, Integer.valueOf(dp)})).intValue() : (int) TypedValue.applyDimension(1, (float) dp, getContext().getResources().getDisplayMetrics());
    }

    private void init() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-393900552")) {
            ipChange.ipc$dispatch("-393900552", new Object[]{this});
            return;
        }
        // Full width and wrap-content height, as a row inside an AbsListView parent.
        setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            private static transient IpChange $ipChange;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-68745440")) {
                    return ((Boolean) ipChange.ipc$dispatch("-68745440", new Object[]{this, e1, e2, Float.valueOf(velocityX), Float.valueOf(velocityY)})).booleanValue();
                }
                // GestureDetector can pass a null first event, so both are checked before
                // positions are compared.
                if (e1 != null && e2 != null) {
                    // In direction 0, a fling counts only when it has moved left past
                    // swipeThreshold and is faster than flingThreshold. In direction 1, distance
                    // alone to the right past swipeThreshold is enough.
                    if (SwipeMenuLayout.this.swipeDirection == 0 && e1.getX() - e2.getX() > ((float) SwipeMenuLayout.this.swipeThreshold) && velocityX < ((float) SwipeMenuLayout.this.flingThreshold)) {
                        SwipeMenuLayout.this.swiped = true;
                    } else if (SwipeMenuLayout.this.swipeDirection == 1 && e2.getX() - e1.getX() > ((float) SwipeMenuLayout.this.swipeThreshold)) {
                        SwipeMenuLayout.this.swiped = true;
                    }
                }
                // The superclass result is returned unchanged; setting swiped is this override's
                // only effect.
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1266187123")) {
                    return ((Boolean) ipChange.ipc$dispatch("1266187123", new Object[]{this, e})).booleanValue();
                }
                // Every new gesture starts with swiped cleared, so a fling from an earlier gesture
                // cannot open the menu.
                SwipeMenuLayout.this.swiped = false;
                return true;
            }
        };
        this.gestureDetector = new GestureDetectorCompat(getContext(), this.gestureListener);
        // A null interpolator falls back to ScrollerCompat's default curve; the same rule applies
        // to the open scroller below.
        if (this.closeInterpolator != null) {
            this.closeScroller = ScrollerCompat.create(getContext(), this.closeInterpolator);
        } else {
            this.closeScroller = ScrollerCompat.create(getContext());
        }
        if (this.openInterpolator != null) {
            this.openScroller = ScrollerCompat.create(getContext(), this.openInterpolator);
        } else {
            this.openScroller = ScrollerCompat.create(getContext());
        }
        LayoutParams contentParam = new LayoutParams(-1, -2);
        this.contentView.setLayoutParams(contentParam);
        // Ids below 1, such as View.NO_ID, are replaced with 1, while the menu always gets 2.
        if (this.contentView.getId() < 1) {
            this.contentView.setId(1);
        }
        this.menuView.setId(2);
        this.menuView.setLayoutParams(new LayoutParams(-2, -2));
        // The parent checks keep a view already attached here from being added twice.
        if (this.contentView.getParent() != this) {
            addView(this.contentView);
        }
        if (this.menuView.getParent() != this) {
            addView(this.menuView);
        }
    }

    private void applyOffset(int offset) {
        int offset2;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1266184507")) {
            ipChange.ipc$dispatch("1266184507", new Object[]{this, Integer.valueOf(offset)});
            return;
        }
        // The offset is first capped at the menu width. Direction 0 then floors it at 0: with a
        // 200px menu, 250 becomes 200 and -30 becomes 0. Direction 1 flips the sign, because a
        // rightward drag yields negative values, and clamps to 0..menu width: -120 becomes 120 and
        // -250 becomes 200.
        int i = offset > this.menuView.getWidth() ? this.menuView.getWidth() : offset;
        if (this.swipeDirection == 0) {
            offset2 = i < 0 ? 0 : i;
        } else if (this.swipeDirection == 1) {
            offset2 = 0 - i;
            if (offset2 > this.menuView.getWidth()) {
                offset2 = this.menuView.getWidth();
            } else if (offset2 < 0) {
                offset2 = 0;
            }
        } else {
            // For any other direction the capped value passes through, and neither layout branch
            // below runs, so nothing moves.
            offset2 = i;
        }
        if (this.swipeDirection == 0) {
            // Content shifts left by offset2 and the menu follows flush at its right edge; at
            // offset2 equal to the menu width the whole menu is in view.
            this.contentView.layout(-offset2, this.contentView.getTop(), this.contentView.getWidth() - offset2, getMeasuredHeight());
            this.menuView.layout(this.contentView.getWidth() - offset2, this.menuView.getTop(), (this.contentView.getWidth() + this.menuView.getWidth()) - offset2, this.menuView.getBottom());
        } else if (this.swipeDirection == 1) {
            // The menu's right edge sits at offset2 and the content starts there, so the menu
            // slides in from the left.
            this.menuView.layout(offset2 - this.menuView.getWidth(), this.menuView.getTop(), offset2, this.menuView.getBottom());
            this.contentView.layout(offset2, this.contentView.getTop(), this.contentView.getWidth() + offset2, getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1518407970")) {
            ipChange.ipc$dispatch("-1518407970", new Object[]{this});
            return;
        }
        // While open, the open scroller's current x is itself the offset. While closed, the close
        // scroller counts from 0 toward scrollOrigin, so scrollOrigin minus its progress walks the
        // offset to 0: with origin 200 and progress 50 the offset is 150.
        if (this.menuState == 1) {
            if (this.openScroller.computeScrollOffset()) {
                applyOffset(this.openScroller.getCurrX());
                // postInvalidate schedules another draw, during which computeScroll runs again, so
                // the loop continues until computeScrollOffset returns false.
                postInvalidate();
            }
        } else if (this.closeScroller.computeScrollOffset()) {
            applyOffset(this.scrollOrigin - this.closeScroller.getCurrX());
            postInvalidate();
        }
    }

    public void resetMenu() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "58850027")) {
            ipChange.ipc$dispatch("58850027", new Object[]{this});
            return;
        }
        // computeScrollOffset returns true only while the close animation is unfinished, so only a
        // running one is aborted.
        if (this.closeScroller.computeScrollOffset()) {
            this.closeScroller.abortAnimation();
        }
        // Only an open menu snaps shut, without animation; a closed but partly dragged row keeps
        // its layout.
        if (this.menuState == 1) {
            this.menuState = 0;
            applyOffset(0);
        }
    }

    public void setContentView(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1940250270")) {
            ipChange.ipc$dispatch("1940250270", new Object[]{this, view});
            return;
        }
        this.contentView = view;
        // Repeats the layout setup done in init for the new content view.
        setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        LayoutParams contentParam = new LayoutParams(-1, -2);
        this.contentView.setLayoutParams(contentParam);
        if (this.contentView.getId() < 1) {
            this.contentView.setId(1);
        }
        // Removing all children detaches the menu too, so the checks below re-add the content
        // first and then the menu, keeping the menu drawn above it.
        removeAllViews();
        if (this.contentView.getParent() != this) {
            addView(this.contentView);
        }
        if (this.menuView.getParent() != this) {
            addView(this.menuView);
        }
    }

    public boolean onSwipeTouch(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1264955936")) {
            return ((Boolean) ipChange.ipc$dispatch("-1264955936", new Object[]{this, ev})).booleanValue();
        }
        // Returns false without changing any state, leaving the event to the caller.
        if (!this.swipeEnabled) {
            return false;
        }
        // Fed before the switch, so on ACTION_UP onFling has already set swiped by the time the UP
        // case reads it.
        this.gestureDetector.onTouchEvent(ev);
        // getAction is not masked, so multi-pointer actions match no case and fall through to
        // return true.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX anchors both the move offset and the release test.
                this.downX = (int) ev.getX();
                this.swiped = false;
                break;
            case MotionEvent.ACTION_UP:
                // The menu opens on a detected fling or on a drag past half the menu width. With a
                // 200px menu, 101px is enough. Otherwise the menu closes and the event is reported as
                // not consumed.
                if (this.swiped || (this.swipeDirection == 0 && (this.downX - ev.getX()) > ((float) (this.menuView.getWidth() / 2))) || (this.swipeDirection == 1 && (ev.getX() - ((float) this.downX)) > ((float) (this.menuView.getWidth() / 2)))) {
                    smoothOpen();
                    break;
                } else {
                    smoothClose();
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left: down at 300 and now at 220 gives 80.
                int dis = (int) (((float) this.downX) - ev.getX());
                // When the menu is already open in direction 0, the drag continues from the fully open
                // offset instead of jumping back to 0.
                if (this.menuState == 1 && this.swipeDirection == 0) {
                    dis += this.menuView.getWidth();
                } else if (this.menuState == 1 && this.swipeDirection == 1) {
                    dis -= this.menuView.getWidth();
                }
                // applyOffset clamps the value, so dragging past the menu width moves nothing
                // further.
                applyOffset(dis);
                break;
        }
        // Down, move and a release that opens the menu all report the event as consumed.
        return true;
    }

    public void smoothClose() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1348469241")) {
            ipChange.ipc$dispatch("1348469241", new Object[]{this});
            return;
        }
        this.menuState = 0;
        // Content left is minus the offset in direction 0 and plus it in direction 1, so
        // scrollOrigin carries the sign computeScroll needs; the scroller runs from 0 to it over
        // 350 ms.
        this.scrollOrigin = -this.contentView.getLeft();
        this.closeScroller.startScroll(0, 0, this.scrollOrigin, 0, 350);
        postInvalidate();
    }

    public void smoothOpen() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "809717585")) {
            ipChange.ipc$dispatch("809717585", new Object[]{this});
            return;
        }
        this.menuState = 1;
        if (this.swipeDirection == 0) {
            // Starts at the current offset and asks for a full menu width more; applyOffset caps
            // it, so from 80 with a 200px menu the target 280 lands at 200.
            this.openScroller.startScroll(-this.contentView.getLeft(), 0, this.menuView.getWidth(), 0, 350);
        } else if (this.swipeDirection == 1) {
            // Direction 1 runs through negative positions, which applyOffset turns back into a
            // positive offset.
            this.openScroller.startScroll(-this.contentView.getLeft(), 0, -this.menuView.getWidth(), 0, 350);
        }
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "899568629")) {
            ipChange.ipc$dispatch("899568629", new Object[]{this, Boolean.valueOf(changed), Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            return;
        }
        // The menu is placed just past the right edge, out of view, for both directions; any
        // layout pass returns the children to this position whatever menuState is.
        this.contentView.layout(0, 0, getMeasuredWidth(), this.contentView.getMeasuredHeight());
        this.menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + this.menuView.getMeasuredWidth(), this.contentView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-609225085")) {
            ipChange.ipc$dispatch("-609225085", new Object[]{this, Integer.valueOf(widthMeasureSpec), Integer.valueOf(heightMeasureSpec)});
            return;
        }
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Each child is measured with an unspecified height. The row is then fixed to
            // exactly the tallest child's height.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (view.getMeasuredHeight() > maxHeight) {
                maxHeight = view.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        // The menu is measured again at its natural width and exactly the row height, so its width
        // is known to applyOffset and the scrollers.
        this.menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setMenuHeight(int height) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1707785577")) {
            ipChange.ipc$dispatch("1707785577", new Object[]{this, Integer.valueOf(height)});
            return;
        }
        LayoutParams params = (LayoutParams) this.menuView.getLayoutParams();
        // Only a changed height triggers setLayoutParams, which requests a new layout for the
        // params already edited in place.
        if (params.height != height) {
            params.height = height;
            this.menuView.setLayoutParams(this.menuView.getLayoutParams());
        }
    }

    public void setPosition(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "354328300")) {
            ipChange.ipc$dispatch("354328300", new Object[]{this, Integer.valueOf(position)});
            return;
        }
        this.position = position;
        // Passed to the menu view as well, so both report the same row position.
        this.menuView.setPosition(position);
    }

    public View getContentView() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1209923838") ? (View) ipChange.ipc$dispatch("-1209923838", new Object[]{this}) : this.contentView;
    }

    public SwipeMenuView getMenuView() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1181530789") ? (SwipeMenuView) ipChange.ipc$dispatch("1181530789", new Object[]{this}) : this.menuView;
    }

    public int getPosition() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1367523190") ? ((Integer) ipChange.ipc$dispatch("1367523190", new Object[]{this})).intValue() : this.position;
    }

    public int getViewType() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "642305376") ? ((Integer) ipChange.ipc$dispatch("642305376", new Object[]{this})).intValue() : this.viewType;
    }

    public boolean isOpen() {
        IpChange ipChange = $ipChange;
        // Follows menuState, which changes as soon as an animation starts, not when it finishes.
        return AndroidInstantRuntime.support(ipChange, "-2113619656") ? ((Boolean) ipChange.ipc$dispatch("-2113619656", new Object[]{this})).booleanValue() : this.menuState == 1;
    }

    @Override
    protected void onAttachedToWindow() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "333442298")) {
            ipChange.ipc$dispatch("333442298", new Object[]{this});
        } else {
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1479207022")) {
            ipChange.ipc$dispatch("1479207022", new Object[]{this, Integer.valueOf(w), Integer.valueOf(h), Integer.valueOf(oldw), Integer.valueOf(oldh)});
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IpChange ipChange = $ipChange;
        // No swipe handling happens here; the swipe logic runs only through onSwipeTouch.
        return AndroidInstantRuntime.support(ipChange, "-1035919737") ? ((Boolean) ipChange.ipc$dispatch("-1035919737", new Object[]{this, event})).booleanValue() : super.onTouchEvent(event);
    }

    public void setSwipEnable(boolean swipeEnable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2135390658")) {
            ipChange.ipc$dispatch("2135390658", new Object[]{this, Boolean.valueOf(swipeEnable)});
        } else {
            // Gates onSwipeTouch; while false, that method returns false for every event.
            this.swipeEnabled = swipeEnable;
        }
    }

    public void setViewType(int viewType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-652587454")) {
            ipChange.ipc$dispatch("-652587454", new Object[]{this, Integer.valueOf(viewType)});
        } else {
            this.viewType = viewType;
        }
    }
}

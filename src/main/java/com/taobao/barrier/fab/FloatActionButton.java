/*
 * Draws a square floating button with a state-colored rounded background and an icon, and turns
 * raw touches into either taps or drags. A nested state machine owns the visual state. Each
 * accepted transition picks a background color and icon and invalidates the view, so onDraw only
 * paints what the last transition chose. onTouchEvent feeds presses and releases into that machine
 * and moves the window through BarrierWndManager.FabControl.updateFab while dragging. When a drag
 * ends, the button is animated to the nearer screen side; a press that never moved is reported
 * through onClick. A Handler restores the opaque look on request and schedules a fade four seconds
 * later.
 */
package com.taobao.barrier.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.taobao.barrier.core.R;
import com.taobao.barrier.utils.ScreenUtil;

class FloatActionButton extends View implements View.OnClickListener {
    private static final String TAG = FloatActionButton.class.getSimpleName();
    /**
     * Message codes handled by mHandler; moreOpaque sends the first at once and the second after
     * RESTORE_LESS_OPAQUE_MILLIS.
     */
    private static final int WHAT_MORE_OPAQUE = 100;
    private static final int WHAT_LESS_OPAQUE = 101;
    private static final long RESTORE_LESS_OPAQUE_MILLIS = 4 * 1000;

    private static final int ID_COLOR_BG_NORMAL            = R.color.fab_bg_opaque;
    private static final int ID_COLOR_BG_TRANSPARENT       = R.color.fab_bg_trans;
    private static final int ID_COLOR_BG_PRESSED           = R.color.fab_bg_pressed;
    private static final int ID_COLOR_TEXT_STROKE          = R.color.fab_center_opaque;
    private static final int ID_COLOR_TEXT_STROKE_TRANSPARENT = R.color.fab_center_trans;
    /**
     * Stroke widths in dp, converted to pixels in init; only the outer width insets the drawing
     * rectangles in onSizeChanged.
     */
    private static final int OUTTER_STROKE_WIDTH_DP = 2;
    private static final int CHAR_STROKE_WIDTH_DP   = 2;

    

    static final int MODE_NORMAL = 1000;
    static final int MODE_ACTIONING = 1001;

    /** Touch area threshold while gesture moving  */
    private float mMoveDistantThreshold;

    /**
     * Holds the current visual state; it is created last in init because its constructor already
     * paints the opaque look using the colors loaded earlier.
     */
    private StateMachine  mStataMachine;

    /**
     * Side length in pixels of the always-square button, 48dp converted with the display density.
     */
    private int mDimenSize;

    /**
     * Background fill for the next onDraw, written only by the set...UI methods.
     */
    private int mColorBg;

    private Paint   mPaintSlight;
    private float   mRoundCornerRadius;
    private int     mOutterStrokeWidth;
    private int     mCharStrokeWidth;
    /**
     * Replaced on every state change; it must be non-null before onDraw, which the StateMachine
     * constructor ensures through toOpaque.
     */
    private Drawable mIconDrawable; // drawable will be drawn here


    /**
     * Bounds of the background and of the icon, both recomputed in onSizeChanged.
     */
    private RectF   mOutRectF;
    private Rect    mInnerRect;
    /**
     * Subtracted from raw Y so that touch Y is measured from below the status bar.
     */
    private float   mSysBarHeight;

    private Vibrator mVibrator;
    private int      mScreenWidth;

    /**
     * mIsPrevMoved is set once a move passes the threshold and decides at ACTION_UP between ending
     * a drag and clicking; mInPullBoundaryAnim is true while the snap animation runs, during which
     * touches are swallowed.
     */
    private boolean mIsPrevMoved = false;
    private boolean mInPullBoundaryAnim = false;

    /**
     * Static, so these are shared by every instance and overwritten by each instance's initColors.
     */
    private static int COLOR_BG_OPAQ;
    private static int COLOR_BG_PRESSED;
    private static int COLOR_BG_TRANS;
    private static int COLOR_BG_ACTION;
    private static int COLOR_BG_CLICK_B;

    /**
     * Down point in status-bar-adjusted screen coordinates and in view-local coordinates; the
     * local offset keeps the finger at the same spot on the button while dragging; all four are
     * reset on UP and CANCEL.
     */
    private float mDownX;
    private float mDownY;
    private float mDownInnerX;
    private float mDownInnerY;

    public FloatActionButton(Context context) {
        super(context);
        init(context);
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All supported button states
     *
     */
    private class StateMachine {
        /**
         * Transitions: INIT->OPAQ, OPAQ->TRANS, OPAQ/TRANS->CLICK_A, ACTION->CLICK_B,
         * OPAQ/TRANS/CLICK_B->ACTION, and INIT/TRANS/CLICK_A/CLICK_B/ACTION->OPAQ. Any other request is
         * refused and returns false.
         */
        private static final int STAT_INIT = 0;
        private static final int STAT_OPAQ = 100;
        private static final int STAT_TRANS = 101;
        private static final int STAT_CLICK_A = 103;
        private static final int STAT_CLICK_B = 111;
        private static final int STAT_ACTION = 110;
        /**
         * Starts at STAT_INIT, which only toOpaque accepts, so the constructor's toOpaque always
         * succeeds.
         */
        private int mCurrentMode = STAT_INIT;

        public StateMachine() {
            toOpaque();
        }

        /**
         * All state changes are managed here
         */
        public boolean toTransparent() {
            // Fading is allowed only from opaque, so a pressed or actioning button is not faded by
            // the delayed message.
            if (STAT_OPAQ == mCurrentMode) {
                mCurrentMode = STAT_TRANS;
                setTransparentUI();
                return true;
            }
            return false;
        }

        public boolean toOpaque() {
            if (STAT_INIT == mCurrentMode || mCurrentMode == STAT_TRANS || mCurrentMode == STAT_CLICK_A
                    || mCurrentMode == STAT_CLICK_B || mCurrentMode == STAT_ACTION) {
                mCurrentMode = STAT_OPAQ;
                setOpaqueUI();
                return true;
            }
            return false;
        }

        public boolean toActioning() {
            // CLICK_A is not a source state, so a drag that starts in normal mode never switches
            // to the close icon.
            if (STAT_OPAQ == mCurrentMode || STAT_TRANS == mCurrentMode || mCurrentMode == STAT_CLICK_B) {
                mCurrentMode = STAT_ACTION;
                setActioningUI();
                return true;
            }
            return false;
        }

        /**
         * A press while actioning goes to CLICK_B; any other press tries CLICK_A, which returns
         * false if the state is already CLICK_A or CLICK_B.
         */
        public boolean onActionDown() {
            if (STAT_ACTION == mCurrentMode) {
                return toClickB();
            } else {
                return toClickA();
            }
        }

        /**
         * gestured is true when the press became a drag. A tap returns either click state to
         * opaque; a drag returns CLICK_A to opaque and CLICK_B to the action state, so dragging
         * keeps action mode. In any other state nothing changes.
         */
        public boolean onActionUp(boolean gestured) {
            if (mCurrentMode == STAT_CLICK_A || mCurrentMode == STAT_CLICK_B) {
                if (!gestured) {
                    return toOpaque();
                } else {
                    switch (mCurrentMode) {
                    case STAT_CLICK_A:
                        toOpaque();
                        break;
                    case STAT_CLICK_B:
                        toActioning();
                        break;
                    }
                }
            }
            return false;
        }

        private boolean toClickA() {
            if (STAT_OPAQ == mCurrentMode || STAT_TRANS == mCurrentMode) {
                mCurrentMode = STAT_CLICK_A;
                setClickAUI();
                return true;
            }
            return false;
        }

        private boolean toClickB() {
            if (STAT_ACTION == mCurrentMode) {
                mCurrentMode = STAT_CLICK_B;
                setClickBUI();
                return true;
            }
            return false;
        }
    }

    private void initColors(Context context) {
        // Color ids are resolved on every construction, into the shared static fields.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        Resources res = context.getResources();
        COLOR_BG_OPAQ       = res.getColor(ID_COLOR_BG_NORMAL);
        COLOR_BG_PRESSED    = res.getColor(ID_COLOR_BG_PRESSED);
        COLOR_BG_TRANS      = res.getColor(ID_COLOR_BG_TRANSPARENT);
        COLOR_BG_ACTION     = res.getColor(R.color.fab_bg_action);
        COLOR_BG_CLICK_B    = res.getColor(R.color.fab_bg_click_b);
    }

    private void init(Context context) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        initColors(context);

        mSysBarHeight = ScreenUtil.getStatusBarHeight(context);
        // Drag slop of 10dp; at density 2.0, for example, the finger must move more than 20px on
        // an axis.
        mMoveDistantThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

        mDimenSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                metrics);

        this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        mOutterStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                OUTTER_STROKE_WIDTH_DP, metrics);
        mCharStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CHAR_STROKE_WIDTH_DP, metrics);

        mPaintSlight = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSlight.setStyle(Paint.Style.FILL);

        // instantiate drawing objects
        mOutRectF = new RectF();
        mInnerRect = new Rect();

        // Integer quarter of the side, for example a 96px side gives 24px corners.
        mRoundCornerRadius = mDimenSize/4;

        mScreenWidth = ScreenUtil.getScreenSize(context)[0];

        // Must follow initColors, because the constructor's toOpaque sets mColorBg from
        // COLOR_BG_OPAQ and loads the first icon.
        mStataMachine = new StateMachine();
        actioningMode(false);
    }

    /**
     * Requests go through the state machine and are ignored where it refuses them; for example,
     * toActioning does nothing during CLICK_A.
     */
    public void actioningMode(boolean act) {
        if (act) {
            mStataMachine.toActioning();
        } else {
            mStataMachine.toOpaque();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets the background by the outer stroke width on every side.
        mOutRectF.top = mOutterStrokeWidth;
        mOutRectF.bottom = h - mOutterStrokeWidth;
        mOutRectF.left = mOutterStrokeWidth;
        mOutRectF.right = w - mOutterStrokeWidth;

        // The icon takes 80% of the stroke-inset size, centred. For example, 96x96 with a 4px
        // stroke leaves 88px, so the icon is 70px (int of 70.4), left = (88-70)/2+4 = 13 and right
        // = 83; the vertical values are the same.
        int d2stroke = mOutterStrokeWidth * 2;
        int dstStrokeW = w - d2stroke;
        int dstStrokeH = h - d2stroke;
        int innerDstWidth = (int) (dstStrokeW * 0.8f);
        int innerDstHeight= (int) (dstStrokeH * 0.8f);

        mInnerRect.left     = (dstStrokeW - innerDstWidth)/2 + mOutterStrokeWidth;
        mInnerRect.right    = mInnerRect.left + innerDstWidth;
        mInnerRect.top      = (dstStrokeH - innerDstHeight)/2 + mOutterStrokeWidth;
        mInnerRect.bottom   = mInnerRect.top + innerDstHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Parent measure specs are overridden; the button always reports mDimenSize by mDimenSize.
        setMeasuredDimension(mDimenSize, mDimenSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint color is reapplied on every frame because it depends on the current state.
        mPaintSlight.setColor(mColorBg);
        canvas.drawRoundRect(mOutRectF, mRoundCornerRadius, mRoundCornerRadius, mPaintSlight);

        mIconDrawable.setBounds(mInnerRect);
        mIconDrawable.draw(canvas);
    }

    @Override
    public void onClick(View v) {
        // onTouchEvent calls this directly when a press ends without a drag.
        BarrierWndManager.FabControl.onFabClicked(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During the snap animation, touches are consumed and ignored, so a new drag cannot
        // compete with the animation's position updates.
        if (mInPullBoundaryAnim) {
            return true;
        }
        // Raw screen coordinates are used because the view moves with its window while dragging,
        // so local coordinates would shift under the finger.
        final float x = event.getRawX();
        // screen coordinate - status bar height
        final float y = event.getRawY()-mSysBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Press feedback: the pressed look plus a 50ms vibration when a vibrator service
                // was found.
                mStataMachine.onActionDown();
                mIsPrevMoved = false;
                mDownX = x;
                mDownY = y;
                mDownInnerX = event.getX();
                mDownInnerY = event.getY();
                if(null!=mVibrator) {
                    mVibrator.vibrate(50L);
                }
            } break;

            case MotionEvent.ACTION_MOVE:
                // Each move is compared with the down point, not the previous move. x minus the
                // local offset is the button's new left edge; for example, raw x 300 touched 20px
                // from the left gives 280.
                if (isMoving(x, y)) {
                    mIsPrevMoved = true;
                    BarrierWndManager.FabControl.updateFab((int)(x-mDownInnerX), (int)(y-mDownInnerY));
                }
                break;

            case MotionEvent.ACTION_UP: {
                // The state is restored before the drag or tap branch, so the pressed look ends in
                // both cases.
                mStataMachine.onActionUp(mIsPrevMoved);
                if (mIsPrevMoved) {
                    pullToBoundary((int)(x-mDownInnerX), (int)(y-mDownInnerY));
                } else {
                    onClick(this);
                }
                mIsPrevMoved = false;
                mDownInnerX = 0.0f;
                mDownInnerY = 0.0f;
                mDownX = 0.0f;
                mDownY = 0.0f;
            } break;

            case MotionEvent.ACTION_CANCEL: {
                // Cancel restores the state like an UP but neither snaps nor clicks.
                mStataMachine.onActionUp(mIsPrevMoved);
                mDownInnerX = 0.0f;
                mDownInnerY = 0.0f;
                mDownX = 0.0f;
                mDownY = 0.0f;
                mIsPrevMoved = false;
            } break;

        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void pullToBoundary(final int x, final int y) {
        // Picks the nearer side by comparing the left edge with half the screen width; with a
        // 1080px screen, x=500 goes to 0 and x=540 to 1080.
        int dstX = x < mScreenWidth/2 ? 0 : mScreenWidth;
        // Only X is animated, over 300ms with easing; Y stays where the finger was released.
        ValueAnimator va = ValueAnimator.ofInt(x, dstX);
        va.setDuration(300);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currX = (Integer) animation.getAnimatedValue();
                BarrierWndManager.FabControl.updateFab(currX, y);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This flag blocks onTouchEvent while the animation runs and is cleared when it
                // ends.
                mInPullBoundaryAnim = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mInPullBoundaryAnim = false;
            }
        });
        va.start();
    }

    private boolean isMoving(float x, float y) {
        // Moving past the threshold on either axis counts; moving exactly the threshold does not.
        if (Math.abs(x-mDownX)>mMoveDistantThreshold ||
                Math.abs(y-mDownY)>mMoveDistantThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Queues a return to opaque and a fade 4s later; removing the pending fade first means
     * repeated calls keep pushing the fade back to 4s after the last call.
     */
    public void moreOpaque() {
        mHandler.removeMessages(WHAT_LESS_OPAQUE);
        Message msg = mHandler.obtainMessage(WHAT_MORE_OPAQUE);
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessageDelayed(WHAT_LESS_OPAQUE, RESTORE_LESS_OPAQUE_MILLIS);
    }

    private void setTransparentUI() {
        // Each set...UI method pairs a background color with an icon; only the action state uses
        // the close icon, and every other state uses the fab icon.
        mColorBg = COLOR_BG_TRANS;
        mIconDrawable = getContext().getResources().getDrawable(R.drawable.fab);
        invalidate();
    }

    private void setOpaqueUI() {
        mColorBg = COLOR_BG_OPAQ;
        mIconDrawable = getContext().getResources().getDrawable(R.drawable.fab);
        invalidate();
    }

    private void setActioningUI() {
        mColorBg = COLOR_BG_ACTION;
        mIconDrawable = getContext().getResources().getDrawable(R.drawable.ic_close);
        invalidate();
    }

    private void setClickAUI() {
        mColorBg = COLOR_BG_PRESSED;
        mIconDrawable = getContext().getResources().getDrawable(R.drawable.fab);
        invalidate();
    }

    private void setClickBUI() {
        mColorBg = COLOR_BG_CLICK_B;
        mIconDrawable = getContext().getResources().getDrawable(R.drawable.fab);
        invalidate();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view; both
     * messages still pass through the state machine's rules.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_MORE_OPAQUE:
                mStataMachine.toOpaque();
                break;
            case WHAT_LESS_OPAQUE:
                mStataMachine.toTransparent();
                break;
            }
        }
    };
}

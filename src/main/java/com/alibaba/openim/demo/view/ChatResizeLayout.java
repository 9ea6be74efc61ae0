/*
 * Detects the soft keyboard opening and closing by watching this RelativeLayout's height change as
 * the window resizes, and reports to one OnKeyboardListener. onMeasure compares the incoming
 * height with the last measured height and reports large jumps through onSizeChanged. onLayout
 * keeps the tallest bottom edge seen as the keyboard-closed baseline, reports INIT on the first
 * layout, then SHOW or HIDE on later changed layouts. On KitKat and newer, fitSystemWindows saves
 * the left, top and right insets for getInsets and strips them before the superclass sees them.
 */
package com.alibaba.openim.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

public class ChatResizeLayout extends RelativeLayout {
    private static final String TAG = "ChatResizeLayout";

    /**
     * Smallest height jump, in pixels once init has scaled it, that onMeasure treats as a keyboard
     * resize; it is static, so every instance shares it.
     */
    private static int ESTIMATED_KEY_BOARD_SIZE = 20;

    public interface OnKeyboardListener {

        public static final int KEYBOARD_INIT = 1;

        public static final int KEYBOARD_SHOW = 2;

        public static final int KEYBOARD_HIDE = 3;

        public void onSizeChanged(int newHeight, int oldHeight);

        public void onKeyboardStateChanged(int state);
    }

    private OnKeyboardListener mOnKeyboardListener;

    private boolean mIsInit;

    private int mHeight;

    /**
     * Guards the one-time density scaling so that later instances do not multiply the shared
     * threshold again.
     */
    private static boolean sInit;

    // 针对4.4以上，增加输入法弹出时Layout重排后的缩进
    private int[] mInsets = new int[4];

    public ChatResizeLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (!sInit) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Scales the threshold once per process, e.g. density 2.75 turns 20 into 55 after the
            // int cast, and density 1.0 leaves it at 20.
            if (dm.density != 1.0f) {
                ESTIMATED_KEY_BOARD_SIZE = (int)(dm.density * ESTIMATED_KEY_BOARD_SIZE);

            }
            sInit = true;
        }
    }

    /**
     * Returns the live array rather than a copy, so callers see later updates from
     * fitSystemWindows.
     */
    public final int[] getInsets() {
        return mInsets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int oldHeight = getMeasuredHeight();
        // Both heights must be positive, so the first measure, when nothing has been measured yet,
        // never reports a change.
        if (height > 0 && oldHeight > 0) {
            // e.g. with a threshold of 60, a drop from 1800 to 1000 is reported, while a 40 pixel
            // change is not.
            if (Math.abs(height - oldHeight) > ESTIMATED_KEY_BOARD_SIZE) {
                if (mOnKeyboardListener != null) {
                    mOnKeyboardListener.onSizeChanged(height, oldHeight);
                }
            }
        }

        Log.d(TAG, "onMeasure height = " + height + ", oldHeight = " + oldHeight);
        // The listener runs before super.onMeasure, so getMeasuredHeight above still held the
        // previous height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Log.d(TAG, "onLayout changed = " + changed + ", l = " + l +
                ", t = " + t + ", r = " + r + ", b = " + b);

        if (!mIsInit) {
            mIsInit = true;
            mHeight = b;
            if (mOnKeyboardListener != null) {
                mOnKeyboardListener.onKeyboardStateChanged(ChatResizeLayout.OnKeyboardListener.KEYBOARD_INIT);
            }
        } else {
            // mHeight only grows, so it stays the keyboard-closed bottom, and a taller layout
            // becomes the new baseline.
            mHeight = mHeight < b ? b : mHeight;

            // e.g. with a baseline of 1800, a new bottom of 1000 gives SHOW and a return to 1800
            // gives HIDE; layouts with changed false report nothing.
            if (changed && mHeight > b) {
                if (mOnKeyboardListener != null) {
                    mOnKeyboardListener.onKeyboardStateChanged(ChatResizeLayout.OnKeyboardListener.KEYBOARD_SHOW);
                }
            }

            if (changed && mHeight == b) {
                if (mOnKeyboardListener != null) {
                    mOnKeyboardListener.onKeyboardStateChanged(ChatResizeLayout.OnKeyboardListener.KEYBOARD_HIDE);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d(TAG, "onSizeChanged "+" w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        mOnKeyboardListener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // 针对4.4以上，增加输入法弹出时Layout重排后的缩进
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only left, top and right are saved and zeroed, so only the bottom inset still
            // reaches the superclass.
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;

            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }

        return super.fitSystemWindows(insets);
    }
}

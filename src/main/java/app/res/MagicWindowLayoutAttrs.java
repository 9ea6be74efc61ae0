/*
 * Gives the pad window layouts the attribute arrays to pass to obtainStyledAttributes, and the
 * index at which each value is read from the TypedArray that call returns.
 */
package app.res;

import com.alibaba.cloudmail.R;

/**
 * The styleables of the pad window layouts: the attribute sets and each attribute's index in them.
 */
public final class MagicWindowLayoutAttrs {

    /**
     * Holds the same array object as R, not a copy, so changing an element here changes it for
     * every reader.
     */
    public static final int[] attrs = R.styleable.MagicWindowLayout;
    public static final int mode = R.styleable.MagicWindowLayout_mode;
    public static final int leftRatio = R.styleable.MagicWindowLayout_leftRatio;
    public static final int centerRatio = R.styleable.MagicWindowLayout_centerRatio;
    public static final int rightRatio = R.styleable.MagicWindowLayout_rightRatio;
    public static final int leftContainerId = R.styleable.MagicWindowLayout_leftContainerId;
    public static final int rightContainerId = R.styleable.MagicWindowLayout_rightContainerId;
    public static final int leftContainer = R.styleable.MagicWindowLayout_leftContainer;
    public static final int rightContainer = R.styleable.MagicWindowLayout_rightContainer;

    /**
     * RESIZE_LAYOUT_DRAGGABLE is an index only into a TypedArray obtained with this array, not
     * with attrs.
     */
    public static final int[] RESIZE_LAYOUT = R.styleable.MagicTouchResizeLayout;
    public static final int RESIZE_LAYOUT_DRAGGABLE = R.styleable.MagicTouchResizeLayout_draggable;

    private MagicWindowLayoutAttrs() {
    }
}

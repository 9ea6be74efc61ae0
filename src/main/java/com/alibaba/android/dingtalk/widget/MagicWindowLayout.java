/*
 * Splits a FrameLayout between a left and a right container at one of three preset fractions of
 * its width, with a draggable divider between them. The constructor reads the ratios, start mode
 * and container ids from XML, onFinishInflate finds the children and registers this view as the
 * resize layout's listener, and each onLayout calls setMode, which funnels into updateLayout to
 * size both containers and the divider. Drag callbacks map the release position to a mode through
 * resolveMode and animate the handle to getPositionForMode. The mode, fullScreenMode and lastWidth
 * fields are the shared state updateLayout compares so it can skip repeated work.
 */
package com.alibaba.android.dingtalk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.res.LayoutIds;
import app.res.MagicWindowLayoutAttrs;

/**
 * 容器、默认有三种模式: 左面板(33%)、中面板(50%)、右面板(66%)；
 * <li>开发者保证 left 在 right 容器的左边.  </li>
 * <li>开发者保证 left 和 right 容器没有交叠.  </li>
 */
public class MagicWindowLayout extends FrameLayout implements MagicTouchResizeLayoutV2.TouchResizeListener {
    /**
     * Hot-patch hook checked at the top of each method; when the runtime reports support for a
     * method's key, the call is forwarded and the local body is skipped.
     */
    private static transient IpChange $ipChange;

    /** 当前展示模式 */
    private int mode;
    /**
     * 1 gives the whole width to the left container and 2 gives it to the right one; 0 or any
     * other value splits the width by mode.
     */
    private int fullScreenMode = 0; // 0、1、2

    /** 左面板宽度占比. */
    private float leftRatio   = 0.33333334f;
    /** 中面板宽度占比. */
    private float centerRatio = 0.5f;
    /** 右面板宽度占比. */
    private float rightRatio  = 0.6666667f;

    /**
     * Values stored in mode. A stored 0 falls back to MODE_LEFT in initViews, and updateLayout
     * ignores other values once the view has a width.
     */
    public static final int MODE_LEFT   = 1;
    public static final int MODE_CENTER = 2;
    public static final int MODE_RIGHT  = 3;

    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private View dividerView;

    /** 左容器 ID */
    private int leftContainerId = LayoutIds.leftContainer;
    /** 右容器 ID */
    private int rightContainerId = LayoutIds.rightContainer;

    /**
     * Width used by the last updateLayout call. Together with mode and fullScreenMode, it lets
     * repeated calls where nothing has changed return early.
     */
    private int lastWidth;

    private MagicTouchResizeLayoutV2 touchResizeLayout;

    public MagicWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Ratios are read with base and parent base 1, so an XML value of 50% or 50%p both give 0.5;
     * attributes that are not set keep the field defaults.
     */
    public MagicWindowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, MagicWindowLayoutAttrs.attrs, defStyleAttr, 0);
        // 显示模式
        mode = ta.getInt(MagicWindowLayoutAttrs.mode, MODE_LEFT);
        // 左面板的宽度比例
        leftRatio = ta.getFraction(MagicWindowLayoutAttrs.leftRatio, 1, 1, leftRatio);
        // 中面板的宽度比例
        centerRatio = ta.getFraction(MagicWindowLayoutAttrs.centerRatio, 1, 1, centerRatio);
        // 右面板的宽度比例
        rightRatio = ta.getFraction(MagicWindowLayoutAttrs.rightRatio, 1, 1, rightRatio);
        leftContainerId = ta.getResourceId(MagicWindowLayoutAttrs.leftContainerId, leftContainerId);
        rightContainerId = ta.getResourceId(MagicWindowLayoutAttrs.rightContainerId, rightContainerId);

        ta.recycle();
    }

    /**
     * Width of the resize layout's divider, or 0 while that layout or its divider is absent. Half
     * of it is taken from each side of the split.
     */
    private int getDividerWidth() {
        if(AndroidInstantRuntime.support($ipChange, "1719619545")){
            return (Integer) $ipChange.ipc$dispatch("1719619545", new Object[]{this});
        }


        int dividerWidth = 0;
        if (touchResizeLayout != null) {
            View dividerView = touchResizeLayout.getDividerView();
            if (dividerView != null) {
                dividerWidth = dividerView.getWidth();
            }
        }
        return dividerWidth;
    }

    /**
     * Used by the full-screen states, where there is no split to mark.
     */
    private void hideDivider() {
        if(AndroidInstantRuntime.support($ipChange, "139253549")){
            $ipChange.ipc$dispatch("139253549", new Object[]{this});
            return;
        }


        if (touchResizeLayout != null) {
            View dividerView = touchResizeLayout.getDividerView();
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs both containers among the inflated children and throws if either is absent; the resize
     * layout and the divider are optional and simply stay null.
     */
    private void initViews() {
        if(AndroidInstantRuntime.support($ipChange, "-1462571791")){
            $ipChange.ipc$dispatch("-1462571791", new Object[]{this});
            return;
        }


        leftContainer = findViewById(leftContainerId);
        rightContainer = findViewById(rightContainerId);
        if (leftContainer != null && rightContainer != null) {
            touchResizeLayout = findViewById(LayoutIds.touchResizeLayout);
            if (touchResizeLayout != null) {
                touchResizeLayout.setTouchResizeListener(this);
            }
            dividerView = findViewById(LayoutIds.dividerView);

            // At inflation the width is still 0, so this call only records the mode; the real
            // sizing happens in the first onLayout.
            if (this.mode == 0) {
                this.setMode(MODE_LEFT);
            } else {
                this.setMode(this.mode);
            }
        } else {
            throw new IllegalStateException("magic_window_left_container or magic_window_right_container id not set");
        }
    }


    private void showDivider() {
        if(AndroidInstantRuntime.support($ipChange, "748269992")){
            $ipChange.ipc$dispatch("748269992", new Object[]{this});
            return;
        }


        if (touchResizeLayout != null) {
            View dividerView = touchResizeLayout.getDividerView();
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sizes both containers and the divider. Each mode's ratio gives the left width and the right
     * container takes the rest. The divider width is then split, with the left side losing the
     * floor half and the right side the remainder, and the right container is pushed past the left
     * one plus the divider.
     */
    private void updateLayout(int toMode, int fullScreenMode) {
        if(AndroidInstantRuntime.support($ipChange, "-1159223896")){
            $ipChange.ipc$dispatch("-1159223896", new Object[]{this, toMode, fullScreenMode});
            return;
        }


        final int width = this.getWidth();
        // Nothing has changed since the last call, so the method skips the layout-param updates
        // that would otherwise request another layout pass.
        if (toMode == this.mode && lastWidth == width && this.fullScreenMode == fullScreenMode) {
            return;
        }

        // With no width yet, only the state below is recorded. lastWidth then stays 0, so the
        // first real width forces a full update.
        if (width > 0) {

            ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftContainer.getLayoutParams();
            ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) rightContainer.getLayoutParams();
            int dividerWidth = getDividerWidth();
            // The full-screen states hide the divider and reset the right margin, so the visible
            // container starts at the layout's left edge.
            if (fullScreenMode == 1) {
                hideDivider();
                leftParams.width = width;
                rightParams.width = 0;
                rightParams.leftMargin = 0;
            } else if (fullScreenMode == 2) {
                hideDivider();
                leftParams.width = 0;
                rightParams.width = width;
                rightParams.leftMargin = 0;
            } else {
                showDivider();
                switch (toMode) {
                    case MODE_LEFT:
                        // Worked numbers: width 1080, ratio 1/3 and a 20 px divider give a left
                        // width of 350. The right container then starts at 370 and is 710 wide.
                        leftParams.width = (int) ((float)width * leftRatio);
                        rightParams.width = width - leftParams.width;
                        break;
                    case MODE_CENTER:
                        leftParams.width = (int) ((float)width * centerRatio);
                        rightParams.width = width - leftParams.width;
                        break;
                    case MODE_RIGHT:
                        leftParams.width = (int) ((float)width * rightRatio);
                        rightParams.width = width - leftParams.width;
                        break;
                    default:{
                        // 未知模式，不更新布局和状态
                        return;
                    }
                }
                // With an odd 21 px divider, the left side loses 10 and the right side loses 11,
                // so the three widths still add up to the full width.
                leftParams.width -= dividerWidth/2;
                rightParams.width -= dividerWidth - dividerWidth/2;
                rightParams.leftMargin =  leftParams.width + dividerWidth;
            }

            leftContainer.setLayoutParams(leftParams);
            rightContainer.setLayoutParams(rightParams);
            if (dividerView != null) {
                ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
                dividerParams.width = rightParams.width;
                dividerParams.height = rightParams.height;
                dividerParams.leftMargin = rightParams.leftMargin;
                dividerView.setLayoutParams(dividerParams);
            }

        }

        // The state is recorded after a completed update or while the width is 0. An unknown mode
        // returns earlier and keeps the old state.
        this.mode = toMode;
        this.lastWidth = width;
        this.fullScreenMode = fullScreenMode;
    }

    @Override
    public void onScrollFinished(MagicTouchResizeLayoutV2 layout) {
        if(AndroidInstantRuntime.support($ipChange, "-1212269506")){
            $ipChange.ipc$dispatch("-1212269506", new Object[]{this, layout});
            return;
        }


        // Blur is refreshed after scrolling only when the resize layout reports it is not in touch
        // mode.
        if (!layout.isInTouchMode()) {
            layout.refreshBlur();
        }
    }

    @Override
    public void onResizing(MagicTouchResizeLayoutV2 layout, int position) {
        if(AndroidInstantRuntime.support($ipChange, "389665453")){
            $ipChange.ipc$dispatch("389665453", new Object[]{this, layout, position});
        }

    }

    @Override
    public boolean onResizeStart(MagicTouchResizeLayoutV2 layout, int position) {
        if(AndroidInstantRuntime.support($ipChange, "-1764650426")){
            return (Boolean) $ipChange.ipc$dispatch("-1764650426", new Object[]{this, layout, position});
        }


        // The drag is always accepted, after both containers are handed to the resize layout as
        // blur targets.
        layout.setBlurTarget(leftContainer, rightContainer);
        return true;
    }

    @Override
    public void onResizeEnd(MagicTouchResizeLayoutV2 layout, int position) {
        if(AndroidInstantRuntime.support($ipChange, "-1145533335")){
            $ipChange.ipc$dispatch("-1145533335", new Object[]{this, layout, position});
            return;
        }


        // The release position picks a mode and the containers are resized to it. The handle then
        // animates from where it was dropped to that mode's resting position.
        final int newMode = resolveMode(position);
        setMode(newMode);
        layout.animateOffset(position, getPositionForMode(newMode));
    }

    @Override
    public void onResizeCancel(MagicTouchResizeLayoutV2 layout, int position) {
        if(AndroidInstantRuntime.support($ipChange, "-310726492")){
            $ipChange.ipc$dispatch("-310726492", new Object[]{this, layout, position});
            return;
        }


        // The mode stays unchanged and the handle animates back to its current resting position.
        layout.animateOffset(position, getPositionForMode(mode));
    }

    public int resolveMode(int intralPos) {
        if(AndroidInstantRuntime.support($ipChange, "-2043377616")){
            return (Integer) $ipChange.ipc$dispatch("-2043377616", new Object[]{this, intralPos});
        }


        // The span between the left and right ratio positions is cut into thirds: the middle third
        // maps to center, anything before it to left, and anything after it to right. For a width
        // of 1080, the bounds are 360 and 720 and each third is 120, so 480 to 600 gives
        // MODE_CENTER, 479 gives MODE_LEFT and 601 gives MODE_RIGHT. centerRatio is not consulted.
        final int theWidth = getWidth();
        final int boundLeft = (int) (theWidth * leftRatio);
        final int boundRight = (int) (theWidth * rightRatio);
        final int boundCenterHalf = (boundRight - boundLeft) / 3;
        final int firstFloor = boundLeft + boundCenterHalf;
        final int secondFloor = boundRight - boundCenterHalf;

        int resolveMode = MODE_CENTER;
        if (intralPos >= firstFloor && intralPos <= secondFloor) {
            resolveMode = MODE_CENTER;
        } else if (intralPos < firstFloor) {
            resolveMode = MODE_LEFT;
        } else {
            resolveMode = MODE_RIGHT;
        }
        return resolveMode;
    }

    public int getPositionForMode(int mode) {
        if(AndroidInstantRuntime.support($ipChange, "-1298888016")){
            return (Integer) $ipChange.ipc$dispatch("-1298888016", new Object[]{this, mode});
        }


        // The handle's x position is the mode's ratio of the width less half the divider, which
        // matches where updateLayout ends the left container. For width 1080 in MODE_CENTER with a
        // 20 px divider, this gives 540 - 10 = 530; an unknown mode gives 0 with no divider
        // offset.
        int newPosition = 0;
        int theWidth = getWidth();
        switch (mode) {
            case MagicWindowLayout.MODE_LEFT:{
                newPosition = (int) (theWidth * leftRatio);
                break;
            }
            case MagicWindowLayout.MODE_CENTER:{
                newPosition = (int) (theWidth * centerRatio);
                break;
            }
            case MagicWindowLayout.MODE_RIGHT:{
                newPosition = (int) (theWidth * rightRatio);
                break;
            }
            default:{
                break;
            }
        }
        // divide
        if(newPosition > 0){
            newPosition = newPosition-(getDividerWidth()/2);
        }
        return newPosition;
    }


    /**
     * 设置新的显示模式。
     *
     * @param mode 显示模式
     */
    public void setMode(int mode) {
        if(AndroidInstantRuntime.support($ipChange, "-768802977")){
            $ipChange.ipc$dispatch("-768802977", new Object[]{this, mode});
            return;
        }

        // The stored full-screen value is passed through, so changing the mode never alters the
        // full-screen state.
        updateLayout(mode, this.fullScreenMode);
    }

    /** 获取当前模式. */
    public int getMode() {
        if(AndroidInstantRuntime.support($ipChange, "-21943645")){
            return (Integer) $ipChange.ipc$dispatch("-21943645", new Object[]{this});
        }


        return mode;
    }

    public int getFullScreenMode() {
        if(AndroidInstantRuntime.support($ipChange, "1326106824")){
            return (Integer) $ipChange.ipc$dispatch("1326106824", new Object[]{this});
        }


        return fullScreenMode;
    }

    @Override
    protected void onFinishInflate() {
        if(AndroidInstantRuntime.support($ipChange, "1768085748")){
            $ipChange.ipc$dispatch("1768085748", new Object[]{this});
            return;
        }


        super.onFinishInflate();
        // Children can only be found once inflation has finished, which is why setup runs here and
        // not in the constructor.
        initViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(AndroidInstantRuntime.support($ipChange, "250199324")){
            $ipChange.ipc$dispatch("250199324", new Object[]{this,
                    Boolean.valueOf(changed), Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            return;
        }


        // After the superclass places the children, setMode resizes the containers; it returns
        // early unless the width, mode or full-screen state differs from the last update.
        super.onLayout(changed, left, top, right, bottom);
        // 重新刷新布局.
        setMode(this.mode);
        // The handle is moved to the left container's width only when the resize layout is not in
        // touch mode.
        if(touchResizeLayout != null && !touchResizeLayout.isInTouchMode()){
            // set divider
            touchResizeLayout.setOffset(leftContainer.getWidth());

        }
    }

    public MagicTouchResizeLayoutV2 getTouchResizeLayout(){
        if(AndroidInstantRuntime.support($ipChange, "437300216")){
            return (MagicTouchResizeLayoutV2) $ipChange.ipc$dispatch("437300216", new Object[]{this});
        }

        return touchResizeLayout;
    }
}

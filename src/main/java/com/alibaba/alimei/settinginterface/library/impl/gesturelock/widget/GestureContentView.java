/*
 * Hosts a 3x3 grid of CircleImageView circles sized to fit a parent, and adds a GestureDrawLine
 * layer over the same square to collect the touches. setParentView clears the parent and posts the
 * build. attachToContainer then sizes the square, setupGrid creates the circles, their
 * GesturePoint hit areas and the line layer, and both views are added to the parent. The
 * GesturePoint list is shared with the line layer, and showResult works only after that deferred
 * build.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;

import gesture.GesturePoint;

import app.ui.widget.OverlayRenderer;

import java.util.ArrayList;
import java.util.List;

public class GestureContentView extends FrameLayout {
    private int padding = 4;
    private int cellSize;
    private int circleSize;
    private Context context;
    private List<GesturePoint> cells;
    private boolean verifyMode;
    private GestureDrawLine.PatternCallback callback;
    private GestureDrawLine lineView;
    private String[] password;
    private OverlayRenderer listener;
    private ConfigGestureVO config;

    public GestureContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureContentView(Context context, boolean verifyMode, String[] passWord,
            GestureDrawLine.PatternCallback callback, OverlayRenderer listener, ConfigGestureVO config) {
        super(context);
        this.context = context;
        this.verifyMode = verifyMode;
        this.password = passWord;
        this.callback = callback;
        this.listener = listener;
        this.config = config;
    }

    private void addCircleViews(ConfigGestureVO config) {
        // Children are added in index order 0 to 8, which onLayout relies on to place child i in
        // row i/3, column i%3; point numbers are i+1, so they run row by row from 1 at top left to
        // 9 at bottom right.
        for (int i = 0; i < 9; i++) {
            CircleImageView iv = new CircleImageView(context, circleSize, config.getCircleThemeColor(), config.getSelectedThemeColor(),
                    config.getErrorThemeColor(), config.isShowTrack());
            addView(iv);
            invalidate();
            int x = i / 3;
            int y = i % 3;

            // The hit area matches the circle's square: with cellSize 300 and padding 4, index 5
            // (row 1, column 2, number 6) spans 675 to 825 horizontally and 375 to 525 vertically.
            GesturePoint item = new GesturePoint(y * cellSize + cellSize / padding,
                    y * cellSize + cellSize - cellSize / padding, x * cellSize + cellSize / padding,
                    x * cellSize + cellSize - cellSize / padding, iv, i + 1);

            cells.add(item);
        }

    }

    /**
     * 设置到Parent中
     */
    private void attachToContainer(final ViewGroup parent) {
        // A parent with no width yet is measured with zero specs (unspecified mode) before its
        // size is read.
        if (parent.getMeasuredWidth() <= 0) {
            parent.measure(0, 0);
        }
        int size = Math.min(parent.getMeasuredWidth(), parent.getMeasuredHeight());

        LayoutParams p = new LayoutParams(size, size);
        p.gravity = Gravity.CENTER;
        setupGrid(size);
        setLayoutParams(p);
        // The line layer gets the same centred square, so coordinates in its bitmap line up with
        // the circles.
        lineView.setLayoutParams(p);
        if (lineView != null && lineView.getParent() != null) {
            ((ViewGroup) lineView.getParent()).removeView(lineView);
        }
        // The line layer is added before this view, so the circles are drawn on top of the lines.
        parent.addView(lineView);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        parent.addView(this);
    }

    /**
     * 创建光点
     */
    private void setupGrid(int size) {
        if (config == null) {
            config = ConfigGestureVO.defaultConfig();
        }
        removeAllViews();
        cellSize = size / 3;

        cells = new ArrayList<>();
        // With padding 4, each circle is half a cell wide, inset a quarter cell on each side: size
        // 900 gives cells of 300 and circles of 150.
        circleSize = cellSize - cellSize * 2 / padding;

        addCircleViews(config);
        lineView = new GestureDrawLine(context, cells, verifyMode, password, callback, listener, circleSize, config);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = i / 3;
            int y = i % 3;
            View child = getChildAt(i);
            child.layout(y * cellSize + cellSize / padding,
                    x * cellSize + cellSize / padding, y * cellSize + cellSize - cellSize / padding,
                    x * cellSize + cellSize - cellSize / padding);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setParentView(ViewGroup parentView) {
        parentView.removeAllViews();
        // Posting delays the build until after the parent's current layout pass, so its measured
        // size can be read.
        parentView.post(() -> attachToContainer(parentView));

    }

    public void showResult(long delay, boolean errorFlag) {
        lineView.showResult(delay, errorFlag);
    }

    public void setPassWord(String[] password) {
        // The line layer receives this array when setupGrid builds it, so a new value here reaches
        // only a layer built afterwards.
        this.password = password;
    }
}

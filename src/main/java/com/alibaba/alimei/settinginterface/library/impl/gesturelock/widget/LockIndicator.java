/*
 * Draws a small, fixed-size 3x3 preview of a pattern. Circles whose digits appear in the path
 * string are filled with the current colour, and the rest are outlined in the normal colour.
 * Colours come from the config at init; setPath stores a new path and showError switches the fill
 * to the error colour, each followed by a redraw.
 */
package com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;

public class LockIndicator extends View {

    /**
     * 行
     */
    private int rows = 3;
    /**
     * 列
     */
    private int columns = 3;
    /**
     * 单个矩阵宽度
     */
    private int cellWidth = 40;
    /**
     * 单个矩阵高度
     */
    private int cellHeight = 40;
    /**
     * 垂直间隔
     */
    private int horizontalGap = 5;
    /**
     * 横向间隔
     */
    private int verticalGap = 5;
    /**
     * 内容宽度
     */
    private int contentWidth;
    /**
     * 内容高度
     */
    private int contentHeight;
    /**
     * 画笔
     */
    private Paint paint = null;
    /**
     * 单元格边框颜色
     */
    private int normalColor = Color.BLACK;
    /**
     * 选择颜色
     */
    private int selectedColor = Color.GREEN;
    /**
     * 错误颜色
     */
    private int errorColor = Color.RED;

    /**
     * 当前颜色
     */
    private int currentColor;

    private String path;

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(ConfigGestureVO.defaultConfig());
    }

    public LockIndicator(Context context, ConfigGestureVO config) {
        super(context);
        init(config);
    }

    private void init(ConfigGestureVO config) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);

        // Gaps are a quarter cell, so with 40-pixel cells each gap is 10 and the content is
        // 3*40+2*10 = 140 pixels each way.
        horizontalGap = cellWidth / 4;
        verticalGap = cellHeight / 4;
        contentWidth = cellHeight * columns + verticalGap * (columns - 1);
        contentHeight = cellWidth * rows + horizontalGap * (rows - 1);

        this.normalColor = config.getNormalThemeColor();
        this.selectedColor = config.getSelectedThemeColor();
        this.errorColor = config.getErrorThemeColor();
        // Filled circles start in the selected colour until showError switches it.
        this.currentColor = selectedColor;
    }

    //错误了
    public void showError() {
        this.currentColor = errorColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view always asks for its 140x140 content size.
        int width = columns * cellHeight + verticalGap * (columns - 1);
        int height = rows * cellWidth + horizontalGap * (rows - 1);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int subWidth = contentWidth / 3;
        int subHeight = contentHeight / 3;
        int sub;
        if (subWidth > subHeight) {
            sub = subHeight;
        } else {
            sub = subWidth;
        }
        // With 140-pixel content, each sub-square is 46 pixels and the radius 15, giving centres
        // at 23, 69 and 115; the gaps affect only the size, not these positions.
        int r =  sub / 3;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int cX = subWidth / 2 + subWidth * x;
                int cY = subHeight / 2 + subHeight * y;
                canvas.save();
                // Numbers run row by row from 1, matching the grid's point numbers, and are tested
                // as substrings of path, so "159" fills the diagonal.
                String index = String.valueOf(x + y * columns + 1);
                if (!TextUtils.isEmpty(path)) {
                    if (!path.contains(index)) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(normalColor);
                        canvas.drawCircle(cX, cY, r, paint);
                    } else {
                        paint.setColor(currentColor);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(cX, cY, r, paint);
                    }
                } else {
                    paint.setColor(normalColor);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cX, cY, r, paint);
                }

                canvas.restore();
            }
        }
    }

    /**
     * 更新路径
     */
    public void setPath(String path) {
        // The colour returns to selected only when the previous path was empty, so an error colour
        // set by showError stays through later non-empty paths until an empty or null path is set.
        if(TextUtils.isEmpty(this.path)) {
            this.currentColor = this.selectedColor;
        }
        this.path = path;
        invalidate();
    }

}

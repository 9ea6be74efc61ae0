/*
 * Turns touches into an ordered list of grid cells and draws that list. onTouchEvent maps each
 * point to a dot through hit, and addHit appends each dot once and marks it in selected. onDraw
 * paints the connecting lines and the dots from that same state. Listeners hear of the start, each
 * added cell, the finished pattern and each clear, and patternToString and stringToPattern convert
 * between cell lists and digit strings.
 */
package com.alibaba.cloudmail.guesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture grid: the finger draws a pattern through the dots; on lifting, the listener gets
 * the cells in the order they were touched. A pattern is stored as the cells' numbers (row * 3 +
 * column) in that order, e.g. "0124".
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static final class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Equals the cell's digit in a pattern string, 0 to 8, so equal cells hash alike; e.g.
            // (2,1) gives 7.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * pattern keeps the touch order, and selected marks the same cells on a grid; addHit and
     * clearPattern always change both together.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] selected = new boolean[3][3];
    private OnPatternListener listener;
    private boolean inputEnabled = true;
    /**
     * -1 means no finger is on the view, so onDraw draws no trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.LTGRAY);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        activePaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        linePaint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public static String patternToString(List<Cell> cells) {
        StringBuilder sb = new StringBuilder();
        if (cells != null) {
            for (Cell cell : cells) {
                // A null or empty list gives an empty string.
                sb.append(cell.row * 3 + cell.column);
            }
        }
        return sb.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> cells = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            // Each digit n becomes row n / 3 and column n % 3, so '5' gives (1,2), which undoes
            // patternToString.
            int n = string.charAt(i) - '0';
            cells.add(new Cell(n / 3, n % 3));
        }
        return cells;
    }

    /** A copy of which dots the current pattern holds, [row][column]. */
    public boolean[][] getSelectedCells() {
        boolean[][] copy = new boolean[3][3];
        for (int i = 0; i < 3; i++) {
            // Copied row by row so callers can't change the view's own grid.
            System.arraycopy(selected[i], 0, copy[i], 0, 3);
        }
        return copy;
    }

    public void clearPattern() {
        // Also fires onPatternCleared; on a down, onTouchEvent calls this before onPatternStart.
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selected[i][j] = false;
            }
        }
        touchX = touchY = -1;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        // Side of one cell is a third of the smaller padded side; e.g. 300 by 450 with no padding
        // gives 100.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        float size = cellSize();
        // Centres the three-cell grid across the full width; in the 300-wide example left is 0, so
        // column 1's centre is 0 + 100 + 50 = 150.
        float left = (getWidth() - size * 3) / 2;
        return left + size * column + size / 2;
    }

    private float centerY(int row) {
        float size = cellSize();
        // In a 450-high view, top is (450 - 300) / 2 = 75, so row 0's centre is 125.
        float top = (getHeight() - size * 3) / 2;
        return top + size * row + size / 2;
    }

    private Cell hit(float x, float y) {
        // A point hits a dot inside a square of half-side cellSize / 3 around its centre (33.3 for
        // a 100 cell); neighbouring squares stay 33.3 apart, so at most one cell matches.
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.abs(x - centerX(column)) <= radius && Math.abs(y - centerY(row)) <= radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addHit(float x, float y) {
        Cell cell = hit(x, y);
        // A dot already in the pattern is skipped, so each cell appears once and a pattern holds
        // at most nine cells.
        if (cell != null && !selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
            if (listener != null) {
                // Listeners get a copy, so later touches don't change the list they hold.
                listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down leaves the gesture to other views, and this view gets none of
        // its later events.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops any old pattern first.
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addHit(event.getX(), event.getY());
                // Set only on moves, so onDraw draws the trailing line from the last dot to the
                // finger.
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                addHit(event.getX(), event.getY());
                touchX = touchY = -1;
                // A lift that touched no dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Claiming the down event is what brings the move and up events of the same gesture here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots have a radius of a quarter cell, smaller than the hit square.
        float radius = cellSize() / 4;
        // Lines are drawn first so the dots drawn after cover their ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Held dots use the filled blue paint and the others a grey ring.
                canvas.drawCircle(centerX(column), centerY(row), radius,
                        selected[row][column] ? activePaint : dotPaint);
            }
        }
    }
}

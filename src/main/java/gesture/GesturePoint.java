/*
 * Holds fixed geometry and one mutable state. The constructor derives the centre from the hit box,
 * and getX and getY return that same centre. setPointState stores the state and, when the view is
 * a CircleImageView, passes it on to the view.
 */
package gesture;

import android.widget.ImageView;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.widget.CircleImageView;

/**
 * One point of the 3x3 gesture grid: its hit box (left/right/top/bottom), its centre, the
 * circle view that shows it, its number (1..9) and its state (0 normal, 1 selected, 2 wrong).
 */
public class GesturePoint {

    private final int leftX;

    private final int rightX;

    private final int topY;

    private final int bottomY;

    private final ImageView image;

    private final int centerX;

    private final int centerY;

    private final int num;

    /**
     * Starts at 0 (normal) and changes only through setPointState.
     */
    private int pointState;

    public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        // Integer midpoints round down, e.g. left 10 and right 25 give centre 17.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        this.num = num;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    /**
     * Same value as getCenterX; getY likewise matches getCenterY.
     */
    public int getX() {
        return centerX;
    }

    public int getY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }

    public int getPointState() {
        return pointState;
    }

    public void setPointState(int pointState) {
        this.pointState = pointState;
        // For any other ImageView the state is kept only in the field and the view is left as is.
        if (image instanceof CircleImageView) {
            ((CircleImageView) image).setCurrentState(pointState);
        }
    }
}

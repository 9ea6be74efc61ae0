/*
 * Contract for a gesture trail renderer: add segments between points, clear them, and redraw.
 */
package app.ui.widget;

import gesture.GesturePoint;

public interface OverlayRenderer {
    void addSegment(GesturePoint gesturePoint, GesturePoint gesturePoint2, int size);

    void clear();

    void draw();
}

/*
 * Draws a gesture trail as arrow views placed inside a FrameLayout. addSegment builds one
 * ArrowView per pair of points, angled by the direction from the second point to the first, then
 * records it in overlays and adds it to the container. draw asks each recorded arrow to refresh,
 * and clear removes exactly those arrows from the container. Views that other code adds to the
 * container are left alone.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo.ConfigGestureVO;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import gesture.GesturePoint;
import gesture.TrailPoint;
import view.ArrowView;

import java.util.ArrayList;
import java.util.List;

public class TrailOverlayRenderer implements OverlayRenderer {
    private static transient IpChange $ipChange;
    private Context context;
    private ConfigGestureVO mConfig;
    private FrameLayout mContainer;
    /**
     * Holds the arrows in the order they were added. Each one is also a child of mContainer until
     * clear runs.
     */
    private List<ArrowView> overlays;

    public TrailOverlayRenderer(Context context, FrameLayout frameLayout, ConfigGestureVO configGestureVO) {
        this.context = context;
        this.mContainer = frameLayout;
        this.overlays = new ArrayList<>();
        this.mConfig = configGestureVO;
    }

    @Override
    public void addSegment(GesturePoint gesturePoint, GesturePoint gesturePoint2, int size) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "814749852")) {
            ipChange.ipc$dispatch("814749852", new Object[]{this, gesturePoint, gesturePoint2, new Integer(size)});
            return;
        }
        // The start sits above the first point by (size - 4) * 7 / 24 in integer arithmetic. For
        // size 52 that is 48 * 7 / 24 = 14.
        TrailPoint start = new TrailPoint(gesturePoint.getX(), gesturePoint.getY() - (size - 4) * 7 / 24);
        TrailPoint end = new TrailPoint(gesturePoint.getX(), gesturePoint.getY());
        // angle of the segment in degrees, turned by a quarter so that 0 points up
        ArrowView arrowView = new ArrowView(this.context, start, end, (float) ((Math.atan2(gesturePoint.getY() - gesturePoint2.getY(), gesturePoint.getX() - gesturePoint2.getX()) - 1.5707963267948966d) * 180.0d / 3.141592653589793d), size / 18, this.mConfig);
        // Example: with the second point at the same x and a smaller y, atan2 gives pi/2 and the
        // angle passed is 0 degrees. size / 18 uses integer division, so size 52 gives 2.
        this.overlays.add(arrowView);
        this.mContainer.addView(arrowView);
    }

    @Override
    public void clear() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "271033098")) {
            ipChange.ipc$dispatch("271033098", new Object[]{this});
            return;
        }
        // Detaches each arrow from the container and empties the overlays list.
        for (int i = 0; i < this.overlays.size(); i++) {
            this.mContainer.removeView(this.overlays.get(i));
        }
        this.overlays.clear();
    }

    @Override
    public void draw() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "988832387")) {
            ipChange.ipc$dispatch("988832387", new Object[]{this});
            return;
        }
        // Only refreshes arrows already added; it neither creates nor removes any.
        for (int i = 0; i < this.overlays.size(); i++) {
            this.overlays.get(i).refresh();
        }
    }
}

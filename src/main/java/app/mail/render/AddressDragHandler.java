/*
 * Lets the user long-press an address bar in a recipients panel and drag it within that panel or
 * into another registered panel, or fling it away. Panels register through addPanel, and
 * attachContainer hooks the drag container's touch dispatch and records its screen origin. A long
 * click runs startDrag, which lifts the bar into the container and leaves a dimmed placeholder in
 * the panel. Each touch then goes through onDispatchTouchEvent: moves reposition the bar and move
 * the placeholder, and up or cancel runs finishDrag to drop or fling it. dragState, sourcePanel,
 * targetPanel, dragBar and placeholder are shared by all these steps.
 */
package app.mail.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;

import com.alibaba.alimei.biz.base.ui.library.widget.DragContainer;
import com.alibaba.alimei.biz.base.ui.library.widget.RecipientsAddressPanel;
import com.alibaba.alimei.biz.base.ui.library.widget.SingleAddressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址拖动处理类
 *
 */
public class AddressDragHandler implements View.OnLongClickListener {

    /**
     * Threshold in pixels per millisecond, compared in finishDrag with the sum of the absolute X
     * and Y velocities; above it the bar is flung away instead of dropped.
     */
    private static final int MIN_FLINGING_VELOCITY = 8;
    private int dragState; // 0 空闲，1 拖动中，2 退出中
    /**
     * Obtained on the first dispatched touch and fed every event, so finishDrag can read the
     * release velocity.
     */
    private VelocityTracker velocityTracker;

    /**
     * Screen position of the container, read after attachContainer; applyDragPosition subtracts it
     * to turn screen coordinates into container coordinates.
     */
    private float originX;
    /**
     * 拖动面板的容器
     */
    private DragContainer container;
    /**
     * 参与拖拽面板列表
     */
    private List<RecipientsAddressPanel> panels = new ArrayList<RecipientsAddressPanel>();
    /**
     * Dimmed copy of the dragged address, shown in a panel where the bar would land and replaced
     * on every drop-target update.
     */
    private SingleAddressBar placeholder;

    /**
     * Last raw screen position of the touch, truncated to whole pixels.
     */
    private float touchX;
    private float touchY;
    /**
     * 拖动的面板
     */
    private RecipientsAddressPanel sourcePanel;
    /**
     * Panel that findDropTarget found under the bar; getActivePanel prefers it over sourcePanel.
     */
    private RecipientsAddressPanel targetPanel;

    /**
     * The address bar being dragged, moved from its panel into the container while the drag lasts.
     */
    private SingleAddressBar dragBar;

    private float originY;
    /**
     * Distance from the touch point to the bar's top-left corner at drag start, so the bar keeps
     * the same grip under the finger.
     */
    private float offsetX;

    private float offsetY;

    /**
     * Position of the address in sourcePanel before it was lifted; the placeholder returns there
     * when no panel is under the bar.
     */
    private int sourceIndex;
    private DragStateListener listener;

    /**
     * 拖动放手后抛向指定方向动画
     *
     * @param velocityX X 方向速度
     * @param velocityY Y 方向速度
     */
    private void animateFling(final float velocityX, final float velocityY) {
        // The target is where the bar reaches a container edge along the release direction: it
        // starts at the left or right edge, and if the line leaves through the top or bottom
        // first, it is clamped there. Example: start (300, 500), velocity (-2, -1) px/ms, bar 200
        // wide: slope 0.5, targetX -100, rise 0.5 × 400 = 200, so targetY is 300.
        float targetX;
        float targetY;

        // 避免除以 0
        float equivalentVelocityX = (velocityX == 0) ? 0.00000001f : velocityX;
        // 速度斜率
        float slope = velocityY / equivalentVelocityX;

        // Edges are offset by half the bar size, so the bar ends half outside the container.
        float upperLeftX = -dragBar.getWidth() / 2;
        float upperLeftY = -dragBar.getHeight() / 2;

        float lowerRightX = container.getWidth() - dragBar.getWidth() / 2;
        float lowerRightY = container.getHeight() - dragBar.getHeight() / 2;

        float startX = dragBar.getX();
        float startY = dragBar.getY();

        if (velocityX <= 0 && velocityY <= 0) {//抛向左上角
            targetX = upperLeftX;

            float y = (slope * (startX - targetX));
            targetY = startY - y;
            if (targetY < upperLeftY) {
                targetX = startX - (startY - upperLeftY) / slope;
                targetY = upperLeftY;
            }
        } else if (velocityX <= 0 && velocityY >= 0) {//左下角
            targetX = upperLeftX;

            float y = (slope * (startX - targetX));
            targetY = startY - y;
            if (targetY > lowerRightY) {
                targetX = startX - (startY - lowerRightY) / slope;
                targetY = lowerRightY;
            }
        } else if (velocityX >= 0 && velocityY <= 0) {//右上角
            targetX = lowerRightX;

            float y = (slope * (targetX - startX));
            targetY = startY + y;
            if (targetY < upperLeftY) {
                targetX = startX - (startY - upperLeftY) / slope;
                targetY = upperLeftY;
            }
        } else if (velocityX >= 0 && velocityY >= 0) {//右下角
            targetX = lowerRightX;

            float y = (slope * (targetX - startX));
            targetY = startY + y;
            if (targetY > lowerRightY) {
                targetX = startX - (startY - lowerRightY) / slope;
                targetY = lowerRightY;
            }
        } else {
            targetX = 0;
            targetY = 0;
        }

        // Both translations animate together over the duration computed below.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(dragBar, "translationX", targetX);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(dragBar, "translationY", targetY);

        AnimatorSet animationSet = new AnimatorSet();
        int duration = 100;

        float deltaX = dragBar.getX() - targetX;
        float deltaY = dragBar.getY() - targetY;

        // Velocities are in pixels per millisecond, so distance divided by speed gives
        // milliseconds: 400 px at 4 px/ms gives 100 ms. Y is used only when X does not move, and
        // 100 ms remains when neither moves.
        if (deltaX != 0) {
            duration = (int) Math.abs(deltaX / equivalentVelocityX);
        } else if (deltaY != 0) {
            duration = (int) Math.abs(deltaY / velocityY);
        }

        animationSet.setDuration(duration);
        animationSet.playTogether(anim1, anim2);
        // After the flight, the bar shrinks and fades for 200 ms and is then removed from the
        // container; this path does not add the address back to any panel.
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator s1 = ObjectAnimator.ofFloat(dragBar, "scaleX", 1.2f, 0f);
                ObjectAnimator s2 = ObjectAnimator.ofFloat(dragBar, "scaleY", 1.2f, 0f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(dragBar, "alpha", 1.0f, 0.0f);
                set.playTogether(s1, s2, alpha);
                set.setDuration(200);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        container.removeView(dragBar);
                    }
                });
                set.start();
            }
        });
        animationSet.start();
    }

    /**
     * 更新布局位置
     */
    private void updateDrag() {
        // Ignored unless a drag is active, so moves before a long click or after finishing do
        // nothing.
        if (dragState != 1 || dragBar == null) {
            return;
        }
        // Positioning comes first, because findDropTarget reads the bar's on-screen location.
        applyDragPosition();
        findDropTarget();
    }

    /**
     * 拖动完毕
     */
    private void finishDrag() {
        // remove placeholder and add self
        final float velocityX;
        final float velocityY;
        // Units of 1 give pixels per millisecond, matching MIN_FLINGING_VELOCITY and the duration
        // math in animateFling.
        velocityTracker.computeCurrentVelocity(1);

        velocityX = velocityTracker.getXVelocity(0);
        velocityY = velocityTracker.getYVelocity(0);

        if (dragState != 1) {
            return;
        }

        // Posted, so the drop runs on a later pass of the UI thread rather than inside the touch
        // dispatch.
        container.post(new Runnable() {
            @Override
            public void run() {
                removePlaceholder(placeholder);
                final int index = indexFor(getActivePanel());

                // Drops any remaining entry for the dragged address, so it is not listed twice
                // when added back below.
                if (getActivePanel().indexOfAddress(dragBar.getAddressModel()) > -1) {
                    // 移除面板上对应对象
                    getActivePanel().removeAddressAndNotify(dragBar.getAddressModel());
                }

                // A fast release flings the bar away and discards the address; otherwise the bar
                // leaves the container and the address is inserted at the computed index of the
                // active panel.
                if (Math.abs(velocityX) + Math.abs(velocityY) > MIN_FLINGING_VELOCITY) {
                    animateFling(velocityX, velocityY);
                } else {
                    container.removeView(dragBar);
                    getActivePanel().addAddress(dragBar.getAddressModel(), index, true);
                }
                // Runs right after a fling has started, so the listener and panels return to
                // normal mode while the animation still plays.
                resetDrag();
            }
        });
    }

    /**
     * 移动拖动布局的位置
     */
    private void applyDragPosition() {
        if (dragBar != null) {
            // Example: touch (500, 800), offset (-80, -20) and container origin (0, 200) place the
            // bar at (420, 580) in container coordinates.
            dragBar.setX(touchX + offsetX - originX);
            dragBar.setY(touchY + offsetY - originY);
        }
    }

    /**
     * 拖动状态重置
     */
    private void resetDrag() {
        if (dragBar != null) {
            dragBar.setScaleX(1);
            dragBar.setScaleY(1);
            dragBar.setX(0);
            dragBar.setY(0);
        }
        if (placeholder != null) {
            placeholder.refreshAddressStyle();
        }
        // Every ending path returns to idle here, including cancelDrag.
        dragState = 0;
        if (listener != null) {
            listener.onDragEnded();
        }
        setCursorVisibility(true);
        setDragMode(false);
    }

    /**
     * 查找拖动的落点
     */
    private void findDropTarget() {
        // Panels are tested in registration order, and the first one under the bar's vertical
        // center wins; the insertion index comes from the bar's place among that panel's bars.
        for (RecipientsAddressPanel panel : panels) {
            if (overlaps(panel, dragBar)) {
                targetPanel = panel;
                placeBar(panel, indexFor(getActivePanel()));
                return;
            }
        }

        // With no panel under the bar, the placeholder goes back to its original place in the
        // source panel.
        targetPanel = sourcePanel;
        placeBar(sourcePanel, sourceIndex);
    }

    /**
     * Returns the address index of the first bar, in child order, that the dragged bar sits
     * before, or -1 when it is after all of them. Non-address children are skipped. After the scan
     * passes the entry holding the dragged address, later indexes are lowered by one, because
     * placeBar removes that entry before inserting.
     */
    private int indexFor(RecipientsAddressPanel panel) {
        int count = panel.getChildCount();
        boolean afterLast = false;

        for (int i = 0; i < count; i++) {

            if (!(panel.getChildAt(i) instanceof SingleAddressBar)) {
                continue;
            }
            SingleAddressBar child = (SingleAddressBar) panel.getChildAt(i);
            if (dragBar.getAddressModel() == child.getAddressModel()) {
                afterLast = true;
            }

            if (isBefore(dragBar, child)) {
                int index = panel.indexOfAddress(child.getAddressModel());
                if (afterLast && index > 0) {
                    return index - 1;
                } else {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Bars less than half a bar height apart vertically count as one row and are ordered by
     * horizontal centers, with the target's shifted by the active panel's X; otherwise the higher
     * bar comes first. Example: height 60 with tops at 300 and 320 is one row. A bar is never
     * before its own address.
     */
    private boolean isBefore(SingleAddressBar a, SingleAddressBar b) {
        if (a.getAddressModel() == b.getAddressModel()) {
            return false;
        }

        int cellHeight = a.getHeight();

        int[] sLocation = new int[2];
        a.getLocationOnScreen(sLocation);

        int[] tLocation = new int[2];
        b.getLocationOnScreen(tLocation);

        if (Math.abs(sLocation[1] - tLocation[1]) < cellHeight / 2) {
            return sLocation[0] + a.getWidth() / 2 < (int) (tLocation[0] + b.getWidth() / 2 + getActivePanel().getX());
        }

        return sLocation[1] < tLocation[1];
    }

    /**
     * Tests only the vertical axis: true when the bar's vertical center lies between the view's
     * screen top and top plus measured height, inclusive; a null view never overlaps.
     */
    private boolean overlaps(View view, SingleAddressBar address) {
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        int top = viewLocation[1];

        int[] addressPosition = new int[2];
        address.getLocationOnScreen(addressPosition);

        int addressY = addressPosition[1] + address.getHeight() / 2;

        int bottom = top + view.getMeasuredHeight();
        return (addressY >= top && addressY <= bottom);
    }

    /**
     * 将拖动布局添加到放置位置的布局
     *
     * @param panel 目标面板
     * @param index 放置位置
     */
    private void placeBar(RecipientsAddressPanel panel, int index) {
        // The previous placeholder may sit in another panel; removing it first keeps a single
        // dimmed copy on screen.
        removePlaceholder(placeholder);

        placeholder = panel.addAddress(dragBar.getAddressModel(), index, true);
        placeholder.dimAddress();
    }

    private void setCursorVisibility(boolean visible) {
        for (RecipientsAddressPanel panel : panels) {
            panel.setCursorVisible(visible);
        }
    }

    /**
     * Applied to every registered panel, at drag start and again at reset.
     */
    private void setDragMode(boolean dragMode) {
        for (RecipientsAddressPanel panel : panels) {
            panel.setDragMode(dragMode);
        }
    }

    /**
     * Order matters: the grip offset is read from the bar's screen location while it is still in
     * the panel, the address is removed and a dimmed placeholder is inserted at the same index,
     * and only then is the bar added to the container. It stays invisible until a posted runnable
     * has enlarged it by 15% and positioned it.
     */
    private void startDrag(SingleAddressBar source, RecipientsAddressPanel panel) {
        if (listener != null) {
            listener.onDragStarted();
        }
        dragState = 1;
        sourcePanel = panel;
        panel.setSelectedIndex(panel.indexOfAddress(source.getAddressModel()));
        panel.clearSelection();
        source.setSelected(true);

        dragBar = source;
        int[] location = new int[2];
        dragBar.getLocationOnScreen(location);

        offsetX = location[0] - touchX;
        offsetY = location[1] - touchY;

        dragBar.setVisibility(View.INVISIBLE);

        sourceIndex = sourcePanel.indexOfAddress(dragBar.getAddressModel());
        sourcePanel.removeAddressAndNotify(dragBar.getAddressModel());

        placeholder = sourcePanel.addAddress(dragBar.getAddressModel(), sourceIndex, true);
        placeholder.dimAddress();

        container.addView(dragBar);

        container.post(new Runnable() {
            @Override
            public void run() {
                dragBar.setScaleX(1.15f);
                dragBar.setScaleY(1.15f);
                applyDragPosition();
                dragBar.setVisibility(View.VISIBLE);
            }
        });

        updateDrag();

        setCursorVisibility(false);
        setDragMode(true);
    }

    public boolean onDispatchTouchEvent(MotionEvent event) {
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A move is handled only once it is 2 px or more from the last handled position on
                // either axis.
                if (Math.abs(lastX - touchX) < 2 && Math.abs(lastY - touchY) < 2) {
                    break;
                }
                lastX = touchX;
                lastY = touchY;
                updateDrag();
                break;
            case MotionEvent.ACTION_UP:
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
            default:
                break;
        }
        // True only while dragging, so the container can tell whether the drag took the event.
        return dragState == 1;
    }

    //记录最后一次移动的位置，防止active过多
    private float lastX;
    private float lastY;

    /**
     * targetPanel is set by findDropTarget; before that, sourcePanel is the fallback.
     */
    public RecipientsAddressPanel getActivePanel() {
        if (targetPanel != null) {
            return targetPanel;
        }

        return sourcePanel;
    }

    @Override
    public boolean onLongClick(View v) {
        // No new drag starts while a drag is exiting.
        if (dragState == 2) {
            return false;
        }
        // The long-clicked view must sit in a SingleAddressBar inside a RecipientsAddressPanel,
        // and a container must be attached, or the click is left unhandled. The local name shadows
        // the field, hence this.container.
        ViewParent layout = v.getParent();
        ViewParent container = v.getParent().getParent();

        if (this.container != null
                && layout instanceof SingleAddressBar
                && container instanceof RecipientsAddressPanel) {
            startDrag((SingleAddressBar) layout, (RecipientsAddressPanel) container);
            return true;
        }

        return false;
    }

    /**
     * 取消拖动
     */
    public void cancelDrag() {
        // The exiting state lasts only briefly, because resetDrag sets it back to 0 right away.
        dragState = 2;
        resetDrag();
    }

    public void addPanel(RecipientsAddressPanel panel) {
        // Null and repeated panels are ignored; registration order sets drop priority in
        // findDropTarget.
        if (panel != null && !panels.contains(panel)) {
            panel.setOnAddressLongClickListener(this);
            panels.add(panel);
        }
    }

    public void removePlaceholder(SingleAddressBar view) {
        // Handles only a view still attached, and its parent must be a RecipientsAddressPanel or
        // the cast fails; the address leaves the panel's list as well as its views.
        if (view != null && view.getParent() != null) {
            RecipientsAddressPanel parent = (RecipientsAddressPanel) view.getParent();
            parent.removeAddressAndNotify(view.getAddressModel());
            parent.removeView(view);
        }
    }

    public void attachContainer(DragContainer container) {
        // A null container is ignored, leaving any earlier one in place.
        if (container == null) {
            return;
        }
        this.container = container;
        // Registering the listener and reading the screen origin are posted, so they run on a
        // later pass of the UI thread.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                if (AddressDragHandler.this.container == null) {
                    //没有设置容器，重置拖拽操作。
                    resetDrag();
                    return;
                }
                AddressDragHandler.this.container.setDispatchTouchEventListener(AddressDragHandler.this);

                int[] location = new int[2];
                AddressDragHandler.this.container.getLocationOnScreen(location);
                originX = location[0];
                originY = location[1];
            }
        });
    }

    public void endDrag() {
        // Sets idle without resetting the bar, the placeholder or the panels, unlike cancelDrag.
        dragState = 0;
    }

    public void setListener(DragStateListener listener) {
        this.listener = listener;
    }

    public interface DragStateListener {
        void onDragStarted();

        void onDragEnded();
    }
}

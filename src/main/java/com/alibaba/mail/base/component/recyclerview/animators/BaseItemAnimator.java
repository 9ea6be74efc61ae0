/*
 * Holders passed to animateRemove, animateAdd and animateMove wait in three pending lists until
 * runPendingAnimations starts them, in the order removals, moves, additions, and moves each into a
 * matching running list. A holder leaves a running list only in an onAnimationEnd callback, and
 * dispatchAnimationsFinished fires once all six lists are empty, which is what isRunning reports.
 * Subclasses start add and remove animations on the view from getAnimatedView and must attach
 * AddListener or RemoveListener, which dispatch the holder and take it off its running list.
 * endAnimation and endAnimations settle pending holders directly and cancel running animators,
 * leaving their listeners to finish the bookkeeping.
 */
package com.alibaba.mail.base.component.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import util.ViewUtils;

/**
 * Item animator base: a subclass animates added and removed items (animateAddImpl /
 * animateRemoveImpl, ending with AddListener / RemoveListener); moves slide the item from its old
 * place, changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    public BaseItemAnimator() {
        // With change animations off, animateChange finishes both holders without animating.
        setSupportsChangeAnimations(false);
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /** Called when an add is queued, before its animation runs. */
    protected void prepareAnimation(RecyclerView.ViewHolder holder) {
    }

    /** The view the add and remove animations move. */
    protected View getAnimatedView(RecyclerView.ViewHolder holder) {
        return holder.itemView;
    }

    /** Puts the animated view back to rest after an animation ends or is cancelled. */
    protected void resetAnimatedView(RecyclerView.ViewHolder holder) {
        ViewUtils.clear(holder.itemView);
    }

    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        // Rows stagger by a quarter of the add duration each; with an add duration of 120 ms,
        // position 3 waits 3 * 120 / 4 = 90 ms, and Math.abs turns NO_POSITION (-1) into 30 ms
        // instead of a negative delay.
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        // The same stagger, by the holder's old position and the remove duration.
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Settles any earlier animation of this holder before it is queued again; returning true
        // asks RecyclerView to call runPendingAnimations.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Prepared after endAnimation, so the start state the subclass sets here is not undone by
        // the reset endAnimation does for a holder that was still pending.
        prepareAnimation(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // A move caught midway starts from where the view is drawn now: its old layout position
        // plus its current translation.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            // Nothing to move, so it is finished at once, and false tells RecyclerView that no
            // pending run is needed for it.
            dispatchMoveFinished(holder);
            return false;
        }
        // Offsetting by the negative delta draws the view at its old place; a row going from top
        // 100 to top 40 gets translationY 60 and then slides to 0 in runPendingAnimations.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
            int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is dispatched as finished at once; the new one is dispatched separately
        // only when it is a different view.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            // The subclass must end this animation through a RemoveListener, the only place the
            // holder leaves removeAnimations.
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (final RecyclerView.ViewHolder holder : pendingMoves) {
            moveAnimations.add(holder);
            holder.itemView.animate().translationX(0).translationY(0).setDuration(getMoveDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchMoveStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled move snaps to its new place; onAnimationEnd, which
                            // follows a cancel, does the dispatch.
                            holder.itemView.setTranslationX(0);
                            holder.itemView.setTranslationY(0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // ViewPropertyAnimator keeps its listener for later animations of the
                            // same view, so it is cleared before the bookkeeping.
                            holder.itemView.animate().setListener(null);
                            moveAnimations.remove(holder);
                            dispatchMoveFinished(holder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            addAnimations.add(holder);
            // As with removals, only an AddListener takes the holder off addAnimations and
            // dispatches it.
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // Cancelling a running animator runs its listener's cancel and end callbacks, which reset
        // the view and take the holder off its running list.
        holder.itemView.animate().cancel();
        View animated = getAnimatedView(holder);
        // The animated view may be a different view from itemView, so its animator is cancelled
        // separately.
        if (animated != holder.itemView) {
            animated.animate().cancel();
        }
        // A holder still pending never started, so it is reset and dispatched here instead of by a
        // listener.
        if (pendingRemovals.remove(holder)) {
            resetAnimatedView(holder);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            resetAnimatedView(holder);
            dispatchAddFinished(holder);
        }
        if (pendingMoves.remove(holder)) {
            holder.itemView.setTranslationX(0);
            holder.itemView.setTranslationY(0);
            dispatchMoveFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        // Cancelling runs the listeners, which remove holders from the running lists, so one
        // snapshot is taken first.
        List<RecyclerView.ViewHolder> running = new ArrayList<>(removeAnimations);
        running.addAll(addAnimations);
        running.addAll(moveAnimations);
        for (RecyclerView.ViewHolder holder : running) {
            holder.itemView.animate().cancel();
            getAnimatedView(holder).animate().cancel();
        }
        // Finished is dispatched here whether or not a listener's end callback has already done
        // so.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !addAnimations.isEmpty() || !removeAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Ends an add animation that a subclass started. */
    protected class AddListener extends AnimatorListenerAdapter {
        private final RecyclerView.ViewHolder holder;

        public AddListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Only resets the view; onAnimationEnd follows a cancel and does the dispatch.
            resetAnimatedView(holder);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Both views' listeners are cleared, since the subclass may have animated either
            // itemView or the animated view.
            getAnimatedView(holder).animate().setListener(null);
            holder.itemView.animate().setListener(null);
            resetAnimatedView(holder);
            dispatchAddFinished(holder);
            // Taken off the running list before the check below, so the last animation to end is
            // the one that dispatches all finished.
            addAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }

    /** Ends a remove animation that a subclass started. */
    protected class RemoveListener extends AnimatorListenerAdapter {
        private final RecyclerView.ViewHolder holder;

        public RemoveListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            resetAnimatedView(holder);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            getAnimatedView(holder).animate().setListener(null);
            holder.itemView.animate().setListener(null);
            resetAnimatedView(holder);
            dispatchRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }
}

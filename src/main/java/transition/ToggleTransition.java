/*
 * Records a view's rotation before and after a scene change and, when the two differ, returns an
 * animator that turns the view from the old angle to the new one.
 */
package transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates the rotation a view changes to inside a delayed transition (the drawer header's
 * expand arrow turning between 0 and 180 degrees).
 */
public class ToggleTransition extends Transition {

    private static final String ROTATION = "transition:toggle:rotation";

    @Override
    public void captureStartValues(TransitionValues values) {
        values.values.put(ROTATION, values.view.getRotation());
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        values.values.put(ROTATION, values.view.getRotation());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view present in only one scene, appearing or disappearing, gets no animation.
        if (startValues == null || endValues == null) {
            return null;
        }
        float start = (Float) startValues.values.get(ROTATION);
        float end = (Float) endValues.values.get(ROTATION);
        // An unchanged angle, e.g. the arrow staying at 0, needs no animator.
        if (start == end) {
            return null;
        }
        View view = endValues.view;
        // End values are captured after the change, so the view already shows the end angle; it is
        // set back to start, else it would jump there before turning.
        view.setRotation(start);
        return ObjectAnimator.ofFloat(view, View.ROTATION, start, end);
    }
}

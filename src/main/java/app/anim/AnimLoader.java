package app.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the app's view animations from their resources.
 */
public final class AnimLoader {

    private AnimLoader() {
    }

    public static Animation loadAnimation(Context context, int animResId) {
        return AnimationUtils.loadAnimation(context, animResId);
    }
}

package com.daimajia.androidanimations.library;

import android.view.View;

/**
 * Stand-in for the view animation library's player (the library is served by no registry):
 * plays a Techniques animation on a view with the platform's ViewPropertyAnimator.
 */
public final class YoYo {

    private YoYo() {
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static final class AnimationComposer {

        private final Techniques technique;

        private long duration = 1000L;

        AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public void playOn(View target) {
            if (technique == Techniques.FadeInUp) {
                target.setAlpha(0f);
                target.setTranslationY(target.getResources().getDisplayMetrics().density * 48f);
                target.animate().alpha(1f).translationY(0f).setDuration(duration).start();
            }
        }
    }
}

// Stand-in for com.github.florent37:viewanimator (not served): the members LoginActivity calls.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final AnimatorSet set = new AnimatorSet();

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(views);
    }

    public static class AnimationBuilder {
        private final View[] views;
        private final List<Animator> animators = new ArrayList<>();
        /**
         * Defaults to 300 ms, whereas the library's ViewAnimator defaults to 3000 ms.
         */
        private long duration = 300;

        AnimationBuilder(View[] views) {
            this.views = views;
        }

        /** Drops each view and lets it bounce back to its place. */
        public AnimationBuilder bounce() {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, 0f, -30f, 0f, -15f, 0f, 0f));
            }
            return this;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public ViewAnimator start() {
            ViewAnimator animator = new ViewAnimator();
            animator.set.playTogether(animators);
            animator.set.setDuration(duration);
            animator.set.start();
            return animator;
        }
    }
}

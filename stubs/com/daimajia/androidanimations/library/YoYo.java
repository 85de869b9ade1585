/*
 * Stand-in for the animation library's YoYo, which no registry serves: bounces a view up and back
 * with android.animation, for the given time and number of repeats.
 */
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer();
    }

    public static class AnimationComposer {
        private long duration = 1000;
        private int repeat;

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer repeat(int times) {
            this.repeat = times;
            return this;
        }

        public ObjectAnimator playOn(View target) {
            float height = -10 * target.getResources().getDisplayMetrics().density;
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY",
                    0, 0, height, 0, height / 2, 0, 0);
            animator.setDuration(duration);
            animator.setRepeatCount(repeat);
            animator.start();
            return animator;
        }
    }
}

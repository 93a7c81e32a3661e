package com.c.a;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

/**
 * Stand-in for an outside library's animator, known to the app only by this obfuscated name: it
 * hands each call on to ObjectAnimator.
 */
public class h {
    private final ObjectAnimator animator;

    private h(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static h a(Object target, String propertyName, float[] values) {
        return new h(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void a(long duration) {
        animator.setDuration(duration);
    }

    public void a() {
        animator.start();
    }
}

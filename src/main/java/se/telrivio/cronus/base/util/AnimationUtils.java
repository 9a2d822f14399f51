/*
 * Fades a view's background from its current color to a target color with a value animator.
 */
package se.telrivio.cronus.base.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public final class AnimationUtils {

    private AnimationUtils() {
    }

    public static void background(final View view, final int colorTo, final int duration) {
        view.clearAnimation();
        // Only a ColorDrawable background gives a start color; any other or missing background
        // starts from 0, which is fully transparent.
        background(view,
            view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0,
            colorTo,
            duration
        );
    }

    private static void background(final View view, final int colorFrom, final int colorTo, final int duration) {

        // ArgbEvaluator blends alpha, red, green and blue separately, and the duration is in
        // milliseconds.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((int) animator.getAnimatedValue()));
        colorAnimation.start();
    }
}

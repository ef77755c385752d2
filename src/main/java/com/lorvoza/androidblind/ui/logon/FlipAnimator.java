/*
 * Starts a two-part flip on a container view. The first half turns it from fromDegrees to
 * toDegrees while it moves away, and its listener runs the second half from pFromDegrees to
 * pToDegrees, swapping which child is visible.
 */
package com.lorvoza.androidblind.ui.logon;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

public final class FlipAnimator {
    public static void startFlip(View pivotView, View frontView, View backView, float fromDegrees, float toDegrees, float pFromDegrees, float pToDegrees, int direction) {
        // The center is read when the flip starts, so a view that has not been laid out has size 0
        // and would turn about its corner.
        float cX = pivotView.getWidth() / 2.0F;
        float cY = pivotView.getHeight() / 2.0F;
        FlipAnimation flipAnimation = new FlipAnimation(fromDegrees, toDegrees, cX, cY, true);
        flipAnimation.setDuration(500L);
        flipAnimation.setFillAfter(true);
        // Accelerating here and decelerating in the second half makes the turn speed up into the
        // edge-on moment and slow down out of it.
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        flipAnimation.setAnimationListener(new FlipAnimationListener(pivotView, frontView, backView, pFromDegrees, pToDegrees, direction));
        pivotView.startAnimation(flipAnimation);
    }
}
